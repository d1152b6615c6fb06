package app.core;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A timeout that the watchdog thread fires (SyncScheduler.scheduleTimeout queues it, takeNode
 * hands it back when due). Callers hold lock around both.
 */
public class WatchdogTimeout {
    /**
     * Guards heap and head; condition belongs to it.
     */
    public static final ReentrantLock lock = new ReentrantLock();
    public static final Condition condition = lock.newCondition();
    /**
     * 60000 ms, i.e. 60,000,000,000 ns in idleTimeoutNanos.
     */
    public static final long idleTimeoutMillis = 60000L;
    public static final long idleTimeoutNanos = TimeUnit.MILLISECONDS.toNanos(idleTimeoutMillis);
    public static final TimeoutHeap heap = new TimeoutHeap();
    /**
     * The watchdog thread's end marker; it sets this to null when it ends.
     */
    public static WatchdogTimeout head;

    public long timeoutNanos;
    public boolean hasDeadline;
    public long deadlineNanoTime;
    public long timeoutAt;
    /**
     * Starts at -1, which is no heap position.
     */
    public int heapIndex = -1;
    /** 1 queued, 2 timed out. */
    public int state;

    public long deadlineNanoTime() {
        return deadlineNanoTime;
    }

    /** Runs on the watchdog thread once the node is due. */
    protected void timedOut() {
    }
}
