package app.core;

/** Carries a bottom sheet's settling toward a target state over the animation frames. */
public abstract class SettleTracker {
    public boolean posted;
    public Object behavior;
    public DragHelper dragHelper;
    public int targetState;

    /**
     * Called each frame with the state to settle in; targetState keeps that state between frames.
     */
    public abstract void continueSettling(int targetState);
}
