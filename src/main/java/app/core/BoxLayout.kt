package app.core

import androidx.compose.ui.Alignment
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection

/**
 * Placement of one Box child (foundation-layout's placeInBox is private): the child goes where the
 * box's alignment puts it in a box of the given size. A child's own align() modifier is library
 * private data and is not read here.
 */
object BoxLayout {
    @JvmStatic
    fun placeInBox(
        scope: Placeable.PlacementScope,
        placeable: Placeable,
        measurable: Measurable,
        layoutDirection: LayoutDirection,
        boxWidth: Int,
        boxHeight: Int,
        alignment: Alignment,
    ) {
        // A 40×20 child centred in a 100×50 box is placed at (30, 15).
        val position = alignment.align(
            IntSize(placeable.width, placeable.height),
            IntSize(boxWidth, boxHeight),
            layoutDirection
        )
        // place, not placeRelative: align already took layoutDirection into account, so the
        // position isn't mirrored a second time.
        with(scope) { placeable.place(position) }
    }
}
