package app.core;

/** A filter over listed entries. */
public interface EntryFilter {
    /**
     * True when the entry passes the filter.
     */
    boolean accept(FileEntry entry);
}
