package app.core

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.colorspace.ColorSpace

/** Compose Color's functions on a packed colour, for Java callers (Color is an inline class). */
object ColorValue {
    /**
     * toULong and toLong keep all 64 bits, so the long is passed through as the Color's packed
     * value, unchanged.
     */
    @JvmStatic
    fun convert(color: Long, space: ColorSpace): Long = Color(color.toULong()).convert(space).value.toLong()

    @JvmStatic
    fun alpha(color: Long): Float = Color(color.toULong()).alpha

    @JvmStatic
    fun red(color: Long): Float = Color(color.toULong()).red

    @JvmStatic
    fun green(color: Long): Float = Color(color.toULong()).green

    @JvmStatic
    fun blue(color: Long): Float = Color(color.toULong()).blue

    @JvmStatic
    fun colorSpace(color: Long): ColorSpace = Color(color.toULong()).colorSpace

    /** The packed colour as a Compose Color object. */
    @JvmStatic
    fun box(color: Long): Any = Color(color.toULong())
}
