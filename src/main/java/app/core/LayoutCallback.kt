package app.core

import androidx.compose.ui.layout.Measurable as LayoutMeasurable
import androidx.compose.ui.layout.MeasureScope as LayoutMeasureScope
import androidx.compose.ui.layout.Placeable as LayoutPlaceable
import androidx.compose.ui.layout.Placeable.PlacementScope as LayoutPlacementScope
import kotlin.jvm.internal.Ref

class LayoutCallback(
    @JvmField val placeables: Array<LayoutPlaceable>,
    @JvmField val constraints: List<LayoutMeasurable>,
    @JvmField val density: LayoutMeasureScope,
    @JvmField val xOffset: Ref.IntRef,
    @JvmField val yOffset: Ref.IntRef,
    @JvmField val style: BoxPolicy,
) : Function1<Any?, Any?> {

    /**
     * Each placeable is placed with the measurable at the same index, so constraints must be at
     * least as long as placeables; offsets are read on every call.
     */
    override operator fun invoke(arg: Any?): Any {
        val scope = arg as LayoutPlacementScope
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
