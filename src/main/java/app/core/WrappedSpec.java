/*
 * Forwards each of the four spec methods unchanged to the held spec, so values, velocities,
 * duration and end velocity are exactly those of the wrapped spring. The cast lets a spec of any
 * vector type be held as one over AnimationVector.
 */
package app.core;

import androidx.compose.animation.core.AnimationVector;
import androidx.compose.animation.core.VectorizedFiniteAnimationSpec;

/** A vectorized spec of SpringSpecFactory: answers what the vectorized spring it wraps answers. */
public final class WrappedSpec implements VectorizedFiniteAnimationSpec<AnimationVector> {
    public final VectorizedFiniteAnimationSpec<AnimationVector> spec;

    /**
     * Because of erasure, the cast checks nothing at run time. Callers must pass vectors of the
     * type the wrapped spec was built for, or a ClassCastException shows up later inside it.
     */
    @SuppressWarnings("unchecked")
    public WrappedSpec(VectorizedFiniteAnimationSpec<?> spec) {
        this.spec = (VectorizedFiniteAnimationSpec<AnimationVector>) spec;
    }

    @Override
    public AnimationVector getValueFromNanos(long playTimeNanos, AnimationVector initialValue, AnimationVector targetValue, AnimationVector initialVelocity) {
        // Play time and all three vectors pass through as given.
        return spec.getValueFromNanos(playTimeNanos, initialValue, targetValue, initialVelocity);
    }

    @Override
    public AnimationVector getVelocityFromNanos(long playTimeNanos, AnimationVector initialValue, AnimationVector targetValue, AnimationVector initialVelocity) {
        return spec.getVelocityFromNanos(playTimeNanos, initialValue, targetValue, initialVelocity);
    }

    @Override
    public long getDurationNanos(AnimationVector initialValue, AnimationVector targetValue, AnimationVector initialVelocity) {
        // The duration is the wrapped spring's duration, with nothing added.
        return spec.getDurationNanos(initialValue, targetValue, initialVelocity);
    }

    @Override
    public AnimationVector getEndVelocity(AnimationVector initialValue, AnimationVector targetValue, AnimationVector initialVelocity) {
        return spec.getEndVelocity(initialValue, targetValue, initialVelocity);
    }
}
