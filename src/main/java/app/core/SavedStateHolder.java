package app.core;

/** Saved state waiting for its owner to restore it. */
public abstract class SavedStateHolder {
    public Object owner;
    public Object state;

    /**
     * Hands state to its owner; owner and state are null until set.
     */
    public abstract void restore(Object state);
}
