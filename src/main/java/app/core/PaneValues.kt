@file:OptIn(ExperimentalMaterial3AdaptiveApi::class)

package app.core

import androidx.compose.material3.adaptive.ExperimentalMaterial3AdaptiveApi
import androidx.compose.material3.adaptive.layout.PaneAdaptedValue

/** Material 3 adaptive's pane values under the names the scaffold lambdas use. */
object PaneValues {
    /**
     * Typed as Any, so callers compare these by equality, not by type.
     */
    @JvmField val EXPANDED: Any = PaneAdaptedValue.Expanded
    @JvmField val HIDDEN: Any = PaneAdaptedValue.Hidden
}
