package app.core;

import java.util.concurrent.Executor;

/** Runs tasks on its executor; the dispatcher posts their results back. */
public final class TaskRunner {
    public final Executor executor;
    /**
     * The dispatcher posts task results back; the executor only runs the tasks.
     */
    public final CallbackDispatcher dispatcher;

    public TaskRunner(Executor executor, CallbackDispatcher dispatcher) {
        this.executor = executor;
        this.dispatcher = dispatcher;
    }
}
