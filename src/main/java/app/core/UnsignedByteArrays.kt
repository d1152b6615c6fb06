package app.core

/** kotlin.UByteArray's storage and boxing for Java callers (UByteArray's own are inline-class only). */
@OptIn(ExperimentalUnsignedTypes::class)
object UnsignedByteArrays {
    @JvmStatic
    fun storage(array: Any): ByteArray = (array as UByteArray).asByteArray()

    @JvmStatic
    fun of(storage: ByteArray): Any = storage.asUByteArray()
}
