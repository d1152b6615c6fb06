package app.core;

/**
 * A pane's motion status while the scaffold changes (adaptive-layout's PaneMotionStatus is private):
 * 0 hidden, 1 exiting, 2 entering, 3 shown.
 */
public final class PaneTransitionType {
    /**
     * Values outside 0 to 3 are not rejected.
     */
    public final int value;

    public PaneTransitionType(int value) {
        this.value = value;
    }
}
