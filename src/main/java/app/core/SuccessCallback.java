package app.core;

/** Hears the result of a task that succeeded. */
public interface SuccessCallback {
    /**
     * result is untyped; its class depends on the task.
     */
    void invoke(Object result);
}
