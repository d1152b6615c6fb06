package app.core;

/**
 * An entry of a hashed cache chain.
 */
public interface CacheEntry {
    /**
     * Following getNext from an entry walks its chain.
     */
    CacheEntry getNext();
}
