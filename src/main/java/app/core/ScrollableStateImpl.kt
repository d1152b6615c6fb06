@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.core

import androidx.compose.foundation.MutatePriority
import kotlin.coroutines.intrinsics.CoroutineSingletons
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Scroll state in which scroll, progress and raw-delta calls all go through gestureScrollable. The
 * canScroll answers come from derived values built on ScrollStateQuery.
 */
class ScrollableStateImpl(initialScrollMode: Int) : ScrollableStateApi {
    @JvmField
    var pendingDelta = 0f

    @JvmField
    val priorityState = IntState(initialScrollMode)

    @JvmField
    val maxValueState = IntState(0)

    @JvmField
    val minValueState = IntState(0)

    @JvmField
    val scrollMutex = InteractionSourceImpl()

    @JvmField
    val maxPosition = IntState(Int.MAX_VALUE)  // Max value of Int

    @JvmField
    val gestureScrollable = androidx.compose.foundation.gestures.i(DeltaConsumer(this, 0))

    @JvmField
    val canScrollForwardState: DerivedValue = androidx.compose.runtime.h.c(ScrollStateQuery(this, 0))

    @JvmField
    val canScrollBackwardState: DerivedValue = androidx.compose.runtime.h.c(ScrollStateQuery(this, 1))

    override fun scroll(priority: MutatePriority, block: Callback2, continuation: ContinuationImpl): Any? {
        val result = gestureScrollable.a(priority, block, continuation)
        // The suspension marker must be returned unchanged so the caller suspends and later
        // resumes. Any completed result is reported as Unit.
        if (result === CoroutineSingletons.COROUTINE_SUSPENDED) {
            return result
        }
        return UnitValue.INSTANCE
    }

    override fun isScrollInProgress(): Boolean = gestureScrollable.b()

    /**
     * The cast expects the query to yield a Boolean, and any other value throws
     * ClassCastException.
     */
    override fun canScrollBackward(): Boolean = canScrollBackwardState.getValue() as Boolean

    override fun canScrollForward(): Boolean = canScrollForwardState.getValue() as Boolean

    override fun dispatchRawDelta(delta: Float): Float = gestureScrollable.e(delta)

    companion object {
        @JvmField
        val DefaultSpringSpec = SaverHolder(23, SaveCallbacks(23), RestoreCallbacks(17))
    }
}
