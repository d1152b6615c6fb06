/*
 * Animation spec that builds a spring with damping ratio 0.8 and stiffness 380 around the given
 * visibility threshold, and wraps each vectorized form in WrappedSpec.
 */
package app.core;

import androidx.compose.animation.core.FiniteAnimationSpec;
import androidx.compose.animation.core.SpringSpec;
import androidx.compose.animation.core.TwoWayConverter;
import androidx.compose.animation.core.VectorizedFiniteAnimationSpec;

public final class SpringSpecFactory implements FiniteAnimationSpec {
    public final SpringSpec spring;

    public SpringSpecFactory(Object threshold) {
        spring = new SpringSpec(0.8f, 380.0f, threshold);
    }

    @Override
    public final VectorizedFiniteAnimationSpec vectorize(TwoWayConverter initialVelocity) {
        return new WrappedSpec(spring.vectorize(initialVelocity));
    }
}
