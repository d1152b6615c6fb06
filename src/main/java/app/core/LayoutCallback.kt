/*
 * Places each measured child of a box layout by passing it to BoxLayout.placeInBox with its
 * measurable, the layout direction, the shared offsets and the policy's alignment.
 */
package app.core

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import kotlin.jvm.internal.Ref

class LayoutCallback(
    @JvmField val placeables: Array<Placeable>,
    @JvmField val constraints: List<Measurable>,
    @JvmField val density: MeasureScope,
    @JvmField val xOffset: Ref.IntRef,
    @JvmField val yOffset: Ref.IntRef,
    @JvmField val style: BoxPolicy,
) : Function1<Any?, Any?> {

    override operator fun invoke(arg: Any?): Any {
        val scope = arg as Placeable.PlacementScope
        // Index i pairs placeables[i] with constraints[i], so the list must be at least as long as
        // the array; offsets are read at placement time.
        placeables.forEachIndexed { index, placeable ->
            BoxLayout.placeInBox(
                scope,
                placeable,
                constraints[index],
                density.getLayoutDirection(),
                xOffset.element,
                yOffset.element,
                style.alignment
            )
        }
        return Unit
    }
}
