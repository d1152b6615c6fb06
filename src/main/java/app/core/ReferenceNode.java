/*
 * Chains a WeakCacheEntry to the entry after it; next is fixed at construction and returned by
 * getNext.
 */
package app.core;

import java.lang.ref.ReferenceQueue;

public final class ReferenceNode extends WeakCacheEntry {
    public final WeakCacheEntry next;

    public ReferenceNode(ReferenceQueue referenceQueue, Object referent, int hash, WeakCacheEntry next) {
        super(referenceQueue, referent, hash);
        this.next = next;
    }

    @Override
    public final CacheEntry getNext() {
        return this.next;
    }
}
