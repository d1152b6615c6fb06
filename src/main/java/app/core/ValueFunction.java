package app.core;

/** Turns one value into another. */
public interface ValueFunction {
    /**
     * Returns the value produced from the given one.
     */
    Object apply(Object value);
}
