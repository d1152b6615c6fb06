package app.core

import androidx.compose.runtime.State
import androidx.compose.ui.layout.IntrinsicMeasureScope
import androidx.compose.ui.unit.LayoutDirection

/** Compose properties under the getter names the library leftovers call them by. */
fun IntrinsicMeasureScope.getLayoutDirection(): LayoutDirection = layoutDirection
/**
 * With the star projection, any State's value comes back as Any?, so callers cast it.
 */
fun State<*>.getValue(): Any? = value
