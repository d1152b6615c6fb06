/*
 * Immutable value holding a fling's starting velocity, travel distance and duration, with
 * value-based equality and hashing and a readable toString so that instances can be compared or
 * used as map keys.
 */
package app.core;

public final class FlingInfo {
    public final float initialVelocity;
    public final float distance;
    public final long duration;

    public FlingInfo(float initialVelocity, float distance, long duration) {
        this.initialVelocity = initialVelocity;
        this.distance = distance;
        this.duration = duration;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof FlingInfo)) {
            return false;
        }
        FlingInfo that = (FlingInfo) other;
        // Float.compare is used rather than ==, so NaN equals NaN and 0.0f differs from -0.0f.
        return Float.compare(this.initialVelocity, that.initialVelocity) == 0 && Float.compare(this.distance, that.distance) == 0 && this.duration == that.duration;
    }

    @Override
    public final int hashCode() {
        return Long.hashCode(this.duration) + PathJoiner.hashStep(this.distance, Float.hashCode(this.initialVelocity) * 31, 31);
    }

    @Override
    public final String toString() {
        return "FlingInfo(initialVelocity=" + this.initialVelocity + ", distance=" + this.distance + ", duration=" + this.duration + ")";
    }
}
