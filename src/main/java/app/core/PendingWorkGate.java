package app.core;

import kotlin.jvm.functions.Function0;

/**
 * Work that waits until nothing uses the resource: it runs only with no active users and the gate
 * open, under the lock.
 */
public abstract class PendingWorkGate {
    /**
     * The monitor that the action and afterFlush run under.
     */
    public final Object lock = new Object();
    public boolean scheduled;
    /**
     * The number of users of the resource; the work runs only while this is 0.
     */
    public int activeCount;
    public boolean closed;
    public Function0<?> action;

    /** Runs after the action, still under the lock. */
    public abstract void afterFlush();
}
