package app.core

import kotlin.jvm.internal.Ref

class AnimatedValueUpdater(
    val stateRef: Ref.ObjectRef<Any?>,
    val threshold: Float,
    val animationSpec: FrameAnimation,
    val typeConverter: FrameAnimationState,
    val onFinished: Function1Lambda,
) : Function1Lambda {

    /**
     * Called once per frame with the frame time in the argument; the scope is read from stateRef
     * on every call, so the reference can be swapped between frames.
     */
    override fun invoke(p1: Any?): Any {
        val frameTime = (p1 as Long).toLong()
        val scope = stateRef.element as FrameAnimationScope
        AnimationFrames.doAnimationFrameWithScale(scope, frameTime, threshold, animationSpec, typeConverter, onFinished)
        return Unit
    }
}
