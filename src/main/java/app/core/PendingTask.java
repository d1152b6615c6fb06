package app.core;

/** Work whose yes/no outcome arrives later. */
public interface PendingTask {
    /** Blocks until the outcome is known and returns it. */
    boolean await() throws InterruptedException;
}
