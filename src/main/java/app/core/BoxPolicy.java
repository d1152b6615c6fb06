package app.core;

import androidx.compose.ui.Alignment;

/** A Box's measure settings as its placement reads them (foundation-layout's BoxMeasurePolicy is private). */
public final class BoxPolicy {
    public final Alignment alignment;
    /**
     * When true, the box's minimum constraints are passed on to its children.
     */
    public final boolean propagateMinConstraints;

    public BoxPolicy(Alignment alignment, boolean propagateMinConstraints) {
        this.alignment = alignment;
        this.propagateMinConstraints = propagateMinConstraints;
    }
}
