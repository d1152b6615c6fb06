package app.core

import kotlin.jvm.internal.Ref

/**
 * Frame callback that starts an animation from the state's current value and velocity, with this
 * frame's time for both time arguments.
 */
class AnimationStarter(
    @JvmField val resultRef: Ref.ObjectRef<Any?>,
    @JvmField val target: Any?,
    @JvmField val animationState: AnimationStateSource,
    @JvmField val animationSpec: AnimationPlan,
    @JvmField val vectorConverter: ValueConverter,
    @JvmField val startValue: Float,
    @JvmField val onFinished: Callback1
) :
    Callback1 {
    override fun invoke(frameTimeNanos: Any?): Any? {
        val frameTime = frameTimeNanos as Long

        val velocity = animationState.typeConverter
        val currentValue = animationState.targetValue
        val callback = AnimationLambdas(1, vectorConverter)
        val animation = RunningAnimation(
            target,
            velocity,
            animationSpec,
            frameTime,
            currentValue,
            frameTime,
            true,
            callback
        )
        AnimationFrames.doAnimationFrameWithScale(
            animation,
            frameTime,
            startValue,
            animationState,
            vectorConverter,
            onFinished
        )
        // The animation is stored only after the start call returns, so resultRef stays unset
        // until then.
        resultRef.element = animation
        return Unit
    }
}
