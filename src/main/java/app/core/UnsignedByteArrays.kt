@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(ExperimentalUnsignedTypes::class)

package app.core

import kotlinx.serialization.internal.UByteArrayBuilder

/**
 * kotlin.UByteArray and kotlinx.serialization's UByteArrayBuilder as Java code reaches them: their
 * storage, constructor and append carry Kotlin names Java can't call.
 */
object UnsignedByteArrays {
    @JvmStatic
    fun storage(array: Any): ByteArray = (array as UByteArray).asByteArray()

    @JvmStatic
    fun of(bytes: ByteArray): Any = bytes.asUByteArray()

    /** A builder over the array's own storage, positioned at its end, with room for 10 more. */
    @JvmStatic
    fun builder(array: Any): Any = UByteArrayBuilder(array as UByteArray)

    /** Grows the builder's buffer when full, then writes the byte at its position. */
    @JvmStatic
    fun append(builder: Any, value: Byte) = (builder as UByteArrayBuilder).append(value.toUByte())
}
