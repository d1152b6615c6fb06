package app.core;

/** A task posted to a handler or executor. */
public interface PostedTask {
    void execute();

    /**
     * Runs the task on the calling thread; it does no posting of its own.
     */
    static void execute(PostedTask task) {
        task.execute();
    }
}
