package app.core;

/** An action handed to a queue and run from there. */
public interface QueuedAction {
    void runAction();

    /**
     * Runs the action on the calling thread, with no queueing of its own.
     */
    static void runAction(QueuedAction action) {
        action.runAction();
    }
}
