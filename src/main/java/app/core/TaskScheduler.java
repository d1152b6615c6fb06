package app.core;

import java.util.logging.Logger;

import okhttp3.internal.concurrent.Task;

/** Runs queued tasks on its threads: hands out the next ready task and reschedules finished ones. */
public abstract class TaskScheduler {
    public int runCount;
    public Logger logger;

    /** The next task that is ready to run, or null. Called under the scheduler's lock. */
    public abstract Task nextTask();

    /** Reschedules a task after a run: delayNs is its next delay, -1 for none. */
    public abstract void finishRun(Task task, long delayNs, boolean completedNormally);

    /**
     * This is a static route to finishRun. A delayNs of -1 asks for no next run.
     */
    public static void afterRun(TaskScheduler scheduler, Task task, long delayNs, boolean completedNormally) {
        scheduler.finishRun(task, delayNs, completedNormally);
    }
}
