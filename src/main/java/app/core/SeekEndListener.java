package app.core;

import java.util.ArrayList;

/** Hears the end of the spring that seeks a transition, and ends or resets the transition. */
public final class SeekEndListener {
    public Controller controller;

    public static final class Controller {
        public SeekTransition transition;
        public long currentPlayTime;
        /**
         * Runs when the transition is reset instead of ended; it may be null.
         */
        public Runnable onReset;
    }

    /** A transition set that can be sought to a play time and tells its listeners of events. */
    public abstract static class SeekTransition {
        public long totalDuration;
        public SeekTransition pendingTransition;
        public final ArrayList<Object> runningAnimators = new ArrayList<>();

        public abstract SeekTransition childAt(int index);

        /**
         * lastPlayTime gives the direction; a playTime below it seeks backward.
         */
        public abstract void seek(long playTime, long lastPlayTime);

        /**
         * source is the set that raised the event; reverse tells listeners it runs backward.
         */
        public abstract void notifyListeners(SeekTransition source, TransitionNotice notice, boolean reverse);
    }
}
