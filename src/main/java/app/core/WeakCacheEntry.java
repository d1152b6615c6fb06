package app.core;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

/**
 * A cache entry that holds its key weakly, with the key's hash.
 */
public abstract class WeakCacheEntry extends WeakReference implements CacheEntry {
    /**
     * Kept so the entry can still be found by hash after its key is collected.
     */
    public final int hash;

    public WeakCacheEntry(ReferenceQueue referenceQueue, Object referent, int hash) {
        // Once the key is collected, the entry is put on referenceQueue.
        super(referent, referenceQueue);
        this.hash = hash;
    }
}
