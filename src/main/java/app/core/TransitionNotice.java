package app.core;

/** The events a transition tells its listeners of. */
public enum TransitionNotice {
    /**
     * The only event: the transition has finished.
     */
    END
}
