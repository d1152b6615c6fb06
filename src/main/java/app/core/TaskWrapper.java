package app.core;

/** A task handed to a TaskRunner's executor; failures are logged, not thrown. */
public final class TaskWrapper implements Runnable {
    public final int kind;
    public final TaskRunner runner;
    public final Runnable task;

    public TaskWrapper(int kind, TaskRunner runner, Runnable task) {
        this.kind = kind;
        this.runner = runner;
        this.task = task;
    }

    @Override
    public void run() {
        // Only RuntimeExceptions are caught and logged, so one failing task doesn't reach the
        // executor; Errors still propagate.
        try {
            task.run();
        } catch (RuntimeException e) {
            Logger.error("Background task failed: {}", e.toString());
        }
    }
}
