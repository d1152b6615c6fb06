package app.core;

import androidx.compose.ui.Modifier;
import androidx.compose.ui.node.CompositionLocalConsumerModifierNode;

/** A modifier node with its own tint, which can read composition locals for a fallback colour. */
public class TintedNode extends Modifier.Node implements CompositionLocalConsumerModifierNode {
    /**
     * Set by the node's owner; nothing in this class reads or checks it.
     */
    public ColorSource tint;
}
