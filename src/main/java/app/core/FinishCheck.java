package app.core;

/** Says whether a piece of work is finished, doing the next step when it isn't yet. */
public interface FinishCheck {
    /**
     * True when finished. False after doing one more step, so callers call again.
     */
    boolean checkFinished();
}
