package app.core;

/** The scheduler instance the app calls and locks on. */
public final class SchedulerLock extends SyncScheduler {
    public SchedulerLock() {
        // Always built with 0; this class takes no other argument.
        super(0);
    }
}
