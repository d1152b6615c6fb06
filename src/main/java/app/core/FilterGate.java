package app.core;

/** Decides whether work under an entry filter may go ahead. */
public interface FilterGate {
    /**
     * Returns whether the work may go ahead under this filter.
     */
    boolean shouldProceed(EntryFilter filter, boolean enabled);
}
