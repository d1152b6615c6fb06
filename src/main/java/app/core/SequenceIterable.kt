package app.core

class SequenceIterable : ElementSequence {
    @JvmField
    val mode: Int

    @JvmField
    val source: Any?

    constructor(block: Callback2) {
        this.mode = 1
        this.source = block
    }

    constructor(source: Any?, mode: Int) {
        this.mode = mode
        this.source = source
    }

    /**
     * Mode 2 returns the same Iterator every time, so that sequence can be walked only once. Any
     * mode above 2 treats source as a String.
     */
    override fun iterator(): Iterator<*> = when (mode) {
        0 -> (source as Iterable<*>).iterator()
        1 -> SequenceBuilders.buildIterator(source as Callback2)
        2 -> source as Iterator<*>
        else -> StringIterator(source as String)
    }
}
