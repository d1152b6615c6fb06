package app.core

/** Questions a ScrollableStateImpl's derived states ask: 0 can it scroll forward, 1 backward. */
class ScrollStateQuery(@JvmField val state: ScrollableStateImpl, @JvmField val kind: Int) : () -> Boolean {
    override fun invoke(): Boolean {
        val value = state.priorityState.intValue
        // Kind 0 can scroll while the position is below max; any other kind while it is above 0.
        return if (kind == 0) value < state.maxPosition.intValue else value > 0
    }
}
