package app.core;

/** The ramp of an auto-scroll: when it started and stopped, and how fast it goes. */
public abstract class ClampedScroller {
    /**
     * All three times are on the clock that getValueAt is given.
     */
    public long startTime;
    public long stopTime;
    public long lastUpdateTime;
    public float stopValue;
    public int rampDownDuration;
    public float velocity;

    /** The ramp's value, 0 to 1, at the given animation time. */
    public abstract float getValueAt(long time);
}
