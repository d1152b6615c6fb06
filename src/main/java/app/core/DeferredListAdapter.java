package app.core;

/** An adapter that gathers updates and hands them on in one posted dispatch. */
public abstract class DeferredListAdapter {
    /**
     * This class never reads or writes the flag; subclasses and callers own it.
     */
    public boolean updatePosted;

    public abstract void dispatchUpdates();
}
