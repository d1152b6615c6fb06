package app.core

import kotlin.math.roundToInt

/**
 * Scroll-delta consumers by kind; kind 0 moves a ScrollableStateImpl: the position stays within
 * 0..max, whole pixels are applied and the fraction is kept for the next delta. It returns the delta
 * consumed, or the whole delta when the position was not clamped.
 */
class DeltaConsumer(@JvmField val state: ScrollableStateImpl, @JvmField val kind: Int) : (Float) -> Float {
    override fun invoke(delta: Float): Float {
        val value = state.priorityState.intValue
        // pendingDelta carries the fraction left over from rounding, so small deltas add up. From
        // 0, two deltas of 0.4 move one pixel and leave -0.2 pending.
        val absolute = value + delta + state.pendingDelta
        val newValue = absolute.coerceIn(0f, state.maxPosition.intValue.toFloat())
        val changed = absolute != newValue
        val consumed = newValue - value
        val consumedInt = consumed.roundToInt()
        state.priorityState.intValue = value + consumedInt
        state.pendingDelta = consumed - consumedInt
        // When the position is not clamped, the caller is told the whole delta was taken.
        return if (changed) consumed else delta
    }
}
