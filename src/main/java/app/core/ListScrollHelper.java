package app.core;

import android.widget.ListView;

/** A list's auto-scroll while a drag rests near one of its edges: TaskRunnable kind 1 runs its frames. */
public abstract class ListScrollHelper {
    public PopupListView targetView;
    public ClampedScroller scroller;
    public ListView listView;
    /**
     * All flags start false. scroller and the views stay null until assigned.
     */
    public boolean animating;
    public boolean needsReset;
    public boolean needsCancel;

    /** Whether the list can still scroll the way the scroller points. */
    public abstract boolean shouldAnimate();
}
