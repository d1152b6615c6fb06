package app.core

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.colorspace.ColorSpace

/** Compose's packed colour longs for Java, which can't call Color's inline-class members. */
object ColorValues {
    /**
     * Same as ColorValue.convert: the bits pass through toULong and back unchanged.
     */
    @JvmStatic
    fun convert(color: Long, colorSpace: ColorSpace): Long = Color(color.toULong()).convert(colorSpace).value.toLong()
}
