package app.core;

import android.view.View;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/** Updates a view once it is attached; requests wait in the shared queue until a run drains it. */
public abstract class ViewUpdater {
    /**
     * A concurrent queue, so requests can be added from any thread while a run drains it.
     */
    public static final Queue<Object> pendingQueue = new ConcurrentLinkedQueue<>();
    public static View.OnAttachStateChangeListener attachListener;
    public boolean scheduled;
    public View view;

    public abstract void update();
}
