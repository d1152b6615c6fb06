package app.core;

/** Work put off until a later turn of the main loop. */
public interface DeferredTask {
    void execute();

    /**
     * Runs the task at once on the caller's thread; nothing is put off here.
     */
    static void runDeferred(DeferredTask task) {
        task.execute();
    }
}
