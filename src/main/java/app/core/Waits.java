package app.core;

/** Blocking waits on pending work. */
public final class Waits {
    private Waits() {
    }

    /** Blocks until task is done and returns its outcome. */
    public static boolean await(PendingTask task) throws InterruptedException {
        // Passes on the InterruptedException that task.await declares.
        return task.await();
    }
}
