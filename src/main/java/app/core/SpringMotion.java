package app.core;

import java.util.ArrayList;

/** A value driven by a spring toward its final position, one frame at a time. */
public abstract class SpringMotion {
    /**
     * Time of the last frame that was stepped; the next step's dt is measured from it.
     */
    public long lastFrameTime;
    public float value;
    public float velocity;
    public float minValue;
    public float maxValue;
    public boolean skipToEnd;
    /** Float.MAX_VALUE while no new final position is pending. */
    public float pendingFinalPosition = Float.MAX_VALUE;
    public Spring spring;
    public final ArrayList<Object> endListeners = new ArrayList<>();
    public boolean running;
    public boolean started;

    public static AnimationFrameHandler frameHandler() {
        return AnimationFrameHandler.current;
    }

    /** Hands the new value to the animated property. */
    public abstract void applyValue(float value);

    /** The spring's final position and the thresholds under which it counts as settled. */
    public abstract static class Spring {
        public double finalPosition;
        public double velocityThreshold;
        /**
         * The spring counts as settled once both the velocity and the distance to finalPosition
         * are under these thresholds.
         */
        public double valueThreshold;

        /** The value and velocity after dt milliseconds from the given ones. */
        public abstract MassState step(float value, float velocity, long dt);
    }

    public static final class MassState {
        public float value;
        public float velocity;
    }
}
