/*
 * Frame callback: casts its argument to a Long frame time, reads the scope held by stateRef at
 * that moment and passes both, with the stored threshold, animation, state and finish callback, to
 * doAnimationFrameWithScale.
 */
package app.core

import androidx.compose.animation.core.Animation
import androidx.compose.animation.core.AnimationScope
import androidx.compose.animation.core.AnimationState
import androidx.compose.animation.core.AnimationVector
import kotlin.jvm.internal.Ref

class AnimatedValueUpdater(
    val stateRef: Ref.ObjectRef<Any?>,
    val threshold: Float,
    val animationSpec: Animation<Any?, AnimationVector>,
    val typeConverter: AnimationState<Any?, AnimationVector>,
    val onFinished: Function1<Any?, Any?>,
) : Function1<Any?, Any?> {

    override fun invoke(p1: Any?): Any {
        // Any non-Long argument fails this cast with ClassCastException.
        val frameTime = (p1 as Long).toLong()
        val scope = stateRef.element as AnimationScope<Any?, AnimationVector>
        AnimationFrames.doAnimationFrameWithScale(scope, frameTime, threshold, animationSpec, typeConverter, onFinished)
        return Unit
    }
}
