/*
 * Implements ScrollableState by delegating scrolling, raw deltas and progress to an inner
 * ScrollableState built around a DeltaConsumer of this object. It also keeps several int states
 * and two derived states built from ScrollStateQuery objects. canScrollForward and
 * canScrollBackward read those derived states, which recompute only when the states they depend on
 * change.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.core

import androidx.compose.runtime.State
import androidx.compose.foundation.MutatePriority
import androidx.compose.foundation.gestures.ScrollScope
import androidx.compose.foundation.gestures.ScrollableState
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableIntStateOf
import kotlin.coroutines.intrinsics.CoroutineSingletons
import kotlin.coroutines.jvm.internal.ContinuationImpl

class ScrollableStateImpl(initialScrollMode: Int) : ScrollableState {
    @JvmField
    var pendingDelta = 0f

    @JvmField
    val priorityState = mutableIntStateOf(initialScrollMode)

    @JvmField
    val maxValueState = mutableIntStateOf(0)

    @JvmField
    val minValueState = mutableIntStateOf(0)

    @JvmField
    val scrollMutex = MutableInteractionSource()

    @JvmField
    val maxPosition = mutableIntStateOf(Int.MAX_VALUE)  // Max value of Int

    @JvmField
    val gestureScrollable = ScrollableState(DeltaConsumer(this, 0))

    @JvmField
    val canScrollForwardState: State<*> = derivedStateOf(ScrollStateQuery(this, 0))

    @JvmField
    val canScrollBackwardState: State<*> = derivedStateOf(ScrollStateQuery(this, 1))

    override suspend fun scroll(priority: MutatePriority, block: suspend ScrollScope.() -> Unit) {
        val result = gestureScrollable.scroll(priority, block)
        if ((result as Any) === CoroutineSingletons.COROUTINE_SUSPENDED) {
            return result
        }
        return Unit
    }

    /**
     * Scroll progress comes entirely from the inner state.
     */
    override val isScrollInProgress: Boolean get() = gestureScrollable.isScrollInProgress

    /**
     * Each read goes through the derived state, and a non-Boolean value throws ClassCastException.
     */
    override val canScrollBackward: Boolean get() = canScrollBackwardState.getValue() as Boolean

    override val canScrollForward: Boolean get() = canScrollForwardState.getValue() as Boolean

    override fun dispatchRawDelta(delta: Float): Float = gestureScrollable.dispatchRawDelta(delta)

    companion object {
        @JvmField
        val DefaultSpringSpec = SaverHolder(23, SaveCallbacks(23), RestoreCallbacks(17))
    }
}
