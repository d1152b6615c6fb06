/*
 * Bundles the list state and the helper objects a lazy list works with into one holder. Every
 * field is final and is set once by the single constructor.
 */
package app.core;

import androidx.compose.foundation.lazy.LazyListState;

public final class ListDependencies {
    public final LazyListState layoutInfo;
    public final LazyItemProvider itemProvider;
    public final LazyDensity density;
    public final LazyMotionSpec motion;
    public final LazyScrollDispatcher scrollDispatcher;
    public final LazyOverscroll overscroll;
    public final LazyPlacement placement;

    // the extra argument is accepted but not stored
    public ListDependencies(LazyListState layoutInfo, LazyItemProvider itemProvider, LazyDensityImpl density, LazyMotionSpec motion, LazyScrollDispatcher scrollDispatcher, LazyListExtra extra, LazyOverscroll overscroll, LazyPlacement placement) {
        this.layoutInfo = layoutInfo;
        this.itemProvider = itemProvider;
        // The parameter is declared as LazyDensityImpl but is stored in the wider LazyDensity
        // field type.
        this.density = density;
        this.motion = motion;
        this.scrollDispatcher = scrollDispatcher;
        this.overscroll = overscroll;
        this.placement = placement;
    }
}
