/*
 * Adapts four kinds of source to a Sequence chosen by mode: an Iterable, a sequence builder block,
 * an existing Iterator, or the characters of a String.
 */
package app.core

import kotlin.sequences.SequenceScope
import kotlin.sequences.iterator

class SequenceIterable : Sequence<Any?> {
    @JvmField
    val mode: Int

    @JvmField
    val source: Any?

    constructor(block: Function2<Any?, Any?, Any?>) {
        this.mode = 1
        this.source = block
    }

    constructor(source: Any?, mode: Int) {
        this.mode = mode
        this.source = source
    }

    override fun iterator(): Iterator<*> = when (mode) {
        0 -> (source as Iterable<*>).iterator()
        1 -> iterator(source as suspend SequenceScope<Any?>.() -> Unit)
        // Mode 2 hands back the same iterator every time, so that sequence can be iterated only
        // once.
        2 -> source as Iterator<*>
        else -> (source as String).iterator()
    }
}
