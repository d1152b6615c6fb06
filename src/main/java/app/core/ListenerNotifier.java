package app.core;

import androidx.work.impl.constraints.ConstraintListener;

import java.util.List;

/** Tells each listener of a tracker its new state, on the executor the tracker hands it to. */
public final class ListenerNotifier implements Runnable {
    private final List listeners;
    private final BillingManager tracker;

    /**
     * The int argument is ignored.
     */
    public ListenerNotifier(int unused, List listeners, BillingManager tracker) {
        this.listeners = listeners;
        this.tracker = tracker;
    }

    @Override
    public void run() {
        // currentState is read anew for each listener. Every element must be a ConstraintListener.
        for (Object listener : listeners) {
            ((ConstraintListener) listener).onConstraintChanged(tracker.currentState);
        }
    }
}
