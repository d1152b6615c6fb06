/*
 * Combines two WindowInsets into one whose every side is the larger of the two inputs' values for
 * that side. Each getter asks both inputs again on every call rather than caching, so changes in
 * either input show up at once. Equality compares both parts in order, so swapping first and
 * second gives an unequal value unless the parts are equal.
 */
package app.core;

import androidx.compose.foundation.layout.WindowInsets;
import androidx.compose.ui.unit.Density;
import androidx.compose.ui.unit.LayoutDirection;
import kotlin.jvm.internal.Intrinsics;

public final class MaxSizeCombiner implements WindowInsets {
    public final WindowInsets first;
    public final WindowInsets second;

    public MaxSizeCombiner(WindowInsets first, WindowInsets second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final int getTop(Density density) {
        return Math.max(this.first.getTop(density), this.second.getTop(density));
    }

    @Override
    public final int getLeft(Density density, LayoutDirection layoutDirection) {
        // Layout direction is passed to both inputs so each resolves its own sides; e.g. left
        // values 8 and 16 give 16, and 0 with 24 gives 24.
        return Math.max(this.first.getLeft(density, layoutDirection), this.second.getLeft(density, layoutDirection));
    }

    @Override
    public final int getBottom(Density density) {
        return Math.max(this.first.getBottom(density), this.second.getBottom(density));
    }

    @Override
    public final int getRight(Density density, LayoutDirection layoutDirection) {
        return Math.max(this.first.getRight(density, layoutDirection), this.second.getRight(density, layoutDirection));
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MaxSizeCombiner)) {
            return false;
        }
        MaxSizeCombiner maxSizeCombiner = (MaxSizeCombiner) obj;
        return Intrinsics.areEqual(maxSizeCombiner.first, this.first) && Intrinsics.areEqual(maxSizeCombiner.second, this.second);
    }

    @Override
    public final int hashCode() {
        int hashCode = this.first.hashCode();
        // Order-dependent hash: with first hashing to 3 and second to 5, the result is 5 * 31 + 3
        // = 158.
        return (this.second.hashCode() * 31) + hashCode;
    }

    @Override
    public final String toString() {
        // Prints as (first ∪ second), e.g. (A ∪ B).
        return "(" + this.first + " ∪ " + this.second + ')';
    }
}
