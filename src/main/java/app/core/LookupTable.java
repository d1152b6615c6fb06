package app.core;

/** Looks a value up by its key. */
public interface LookupTable {
    /**
     * Callers cast the untyped result. Each implementation decides what a missing key gives.
     */
    Object get(Object key);
}
