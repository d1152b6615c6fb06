/*
 * Runs one animation frame for a given frame time. It builds an AnimationScope, passing the frame
 * time as both its last-frame time and its start time, and creates it in the running state. It
 * then hands the scope to AnimationFrames.doAnimationFrameWithScale with startValue and
 * onFinished, and stores the scope in resultRef.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.core

import androidx.compose.animation.core.Animation
import androidx.compose.animation.core.AnimationScope
import androidx.compose.animation.core.AnimationState
import androidx.compose.animation.core.AnimationVector
import kotlin.jvm.internal.Ref

class AnimationStarter(
    @JvmField val resultRef: Ref.ObjectRef<Any?>,
    @JvmField val target: Any?,
    @JvmField val animationState: Animation<Any?, AnimationVector>,
    @JvmField val animationSpec: AnimationVector,
    @JvmField val vectorConverter: AnimationState<Any?, AnimationVector>,
    @JvmField val startValue: Float,
    @JvmField val onFinished: Function1<Any?, Any?>
) :
    Function1<Any?, Any?> {
    override fun invoke(frameTimeNanos: Any?): Any? {
        // The argument must be a Long; any other type throws ClassCastException here.
        val frameTime = frameTimeNanos as Long

        val velocity = animationState.typeConverter
        val currentValue = animationState.targetValue
        val callback = AnimationLambdas(1, vectorConverter)
        val animation = AnimationScope<Any?, AnimationVector>(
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
        // The scope is assigned only after the frame step has run, so resultRef exposes a scope
        // that the step has already updated.
        resultRef.element = animation
        return Unit
    }
}
