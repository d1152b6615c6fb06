package app.core;

import androidx.compose.ui.layout.LayoutCoordinates;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.unit.IntRect;

/** A vertically scrollable semantics node, its nesting depth and where it shows in the window. */
public final class ScrollableNode {
    public final SemanticsNode node;
    public final int depth;
    /**
     * Bounds are in window pixels, so nodes from different subtrees can be compared directly.
     */
    public final IntRect boundsInWindow;
    /**
     * coordinates stay live, while boundsInWindow is fixed when the node is recorded.
     */
    public final LayoutCoordinates coordinates;

    public ScrollableNode(SemanticsNode node, int depth, IntRect boundsInWindow, LayoutCoordinates coordinates) {
        this.node = node;
        this.depth = depth;
        this.boundsInWindow = boundsInWindow;
        this.coordinates = coordinates;
    }
}
