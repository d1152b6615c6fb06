package app.core;

public abstract class SuspendAction {
    /**
     * Returns the result, or a suspension marker when the action pauses on the continuation.
     */
    public abstract Object invoke(ActionScope scope, ResumeHandle continuation);
}
