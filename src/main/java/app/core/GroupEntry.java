package app.core;

/** One entry grouped by DeferredValue: its key and an optional second key. */
public final class GroupEntry {
    public final Object key;
    /**
     * Null when the entry has no second key.
     */
    public final Object extra;

    public GroupEntry(Object key, Object extra) {
        this.key = key;
        this.extra = extra;
    }
}
