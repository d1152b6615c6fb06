package app.core;

import org.greenrobot.eventbus.util.AsyncExecutor;

/** The executor the main screen runs its background tasks on, made when first needed. */
public final class ExecutorHolder {
    /**
     * Starts null until a caller creates the executor and stores it here.
     */
    public static AsyncExecutor instance;

    private ExecutorHolder() {
    }
}
