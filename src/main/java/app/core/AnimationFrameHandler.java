package app.core;

import java.util.ArrayList;
import java.util.Map;

/**
 * Steps running spring animations once a frame. animations holds null in the slots of finished
 * ones until listDirty is handled; delays maps an animation to the time its start delay ends.
 */
public abstract class AnimationFrameHandler {
    /** The handler of the current thread, as SpringMotion.frameHandler() gives it. */
    public static AnimationFrameHandler current;

    public Dispatcher dispatcher;
    /**
     * Entries are Object so any animation kind fits. Null slots must be skipped while iterating.
     */
    public final ArrayList<Object> animations = new ArrayList<>();
    public Map<Object, Long> delays;
    public boolean listDirty;
    /**
     * Divides play time in the frame step; 1.0 leaves durations unchanged.
     */
    public float durationScale = 1.0f;
    public ScaleWatcher scaleWatcher;
    public Scheduler scheduler;
    public Runnable frameRunnable;

    public static final class Dispatcher {
        public Object handler;
    }

    /** Watches the system animator duration scale. */
    public interface ScaleWatcher {
        void unregister();
    }

    public static final class Scheduler {
        public Object choreographer;
    }
}
