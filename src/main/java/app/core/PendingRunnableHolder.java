package app.core;

/** Holds a runnable until it has run once. */
public final class PendingRunnableHolder {
    /**
     * Null until a runnable is stored here.
     */
    public Runnable pending;
}
