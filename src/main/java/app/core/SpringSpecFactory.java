package app.core;

public final class SpringSpecFactory implements AnimationSpecFactory {
    public final SpringConfig spring;

    public SpringSpecFactory(ThresholdValue threshold) {
        // Fixed damping ratio 0.8 and stiffness 380 for every spec produced.
        spring = new SpringConfig(0.8f, 380.0f, threshold);
    }

    @Override
    public final VectorizedSpec createAnimation(ConverterSpec initialVelocity) {
        return new WrappedSpec(spring.build(initialVelocity));
    }
}
