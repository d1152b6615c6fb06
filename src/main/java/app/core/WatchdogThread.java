/*
 * Loops while holding WatchdogTimeout.lock, taking the next node from SyncScheduler.takeNode. It
 * releases the lock before firing that node.
 */
package app.core;

/** Fires due timeouts; ends when the heap stayed empty for the idle period. */
public final class WatchdogThread extends Thread {
    public WatchdogThread(String name) {
        super(name);
    }

    @Override
    public void run() {
        while (true) {
            WatchdogTimeout node;
            WatchdogTimeout.lock.lock();
            try {
                node = SyncScheduler.takeNode();
                // When the head node itself comes back, head is cleared while the lock is still
                // held, and then the thread ends.
                if (node == WatchdogTimeout.head) {
                    WatchdogTimeout.head = null;
                    return;
                }
            } catch (InterruptedException e) {
                // An interrupt only restarts the wait.
                continue;
            } finally {
                WatchdogTimeout.lock.unlock();
            }
            // A null node means nothing was due; timedOut runs outside the lock.
            if (node != null) node.timedOut();
        }
    }
}
