package app.core;

import android.content.Context;
import android.widget.ListView;

/** The list of a drop-down popup, with the task that settles its hover state. */
public abstract class PopupListView extends ListView {
    /**
     * Null until a popup stores its hover task here.
     */
    public Runnable hoverRunnable;

    public PopupListView(Context context) {
        super(context);
    }

    /**
     * Adds nothing to ListView; it only calls super.
     */
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
    }
}
