package app.core;

/** The drag helper of a sheet: moves a settling view on each frame and reports its state. */
public abstract class DragHelper {
    /** Moves the settling view one frame; false once it has arrived. */
    public abstract boolean continueSettling();

    /**
     * Puts the helper into the given drag state, which the sheet then reports.
     */
    public abstract void setDragState(int state);
}
