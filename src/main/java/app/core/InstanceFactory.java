package app.core;

/** Makes a new object. */
public interface InstanceFactory {
    /**
     * Takes no arguments and returns an untyped object, so callers cast it.
     */
    Object construct();
}
