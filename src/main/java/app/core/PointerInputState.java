/*
 * DensityScope whose density and font scale are read live from the wrapped placeable node, with a
 * setter that forwards ruler values to that same node. minBound starts at a fixed large constant,
 * currentBound at 0 and hasChanged at false.
 */
package app.core;

import androidx.compose.ui.layout.Ruler;
import androidx.compose.ui.node.LookaheadCapablePlaceable;

import java.util.Arrays;

public final class PointerInputState implements DensityScope {
    public final LookaheadCapablePlaceable node;
    public long currentBound;
    public boolean hasChanged;
    public long minBound;

    public PointerInputState(LookaheadCapablePlaceable node) {
        this.node = node;
        this.minBound = 9223372034707292159L;
        this.currentBound = 0L;
    }

    @Override
    public final float O() {
        return this.node.getDensity();
    }

    public final void setEntry(Ruler key, float value) {
        this.node.provideRulerValue(key, value);
    }

    @Override
    public final float i() {
        return this.node.getFontScale();
    }
}
