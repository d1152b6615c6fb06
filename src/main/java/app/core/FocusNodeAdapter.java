/*
 * Compose modifier element that, instead of making a new node, returns the root focus target held
 * by a FocusOwnerImpl; update leaves that node as it is.
 */
package app.core;

import androidx.compose.ui.focus.FocusOwnerImpl;
import androidx.compose.ui.focus.FocusTargetNode;
import androidx.compose.ui.node.ModifierNodeElement;

public final class FocusNodeAdapter extends ModifierNodeElement<FocusTargetNode> {
    public final FocusOwnerImpl focusNode;

    public FocusNodeAdapter(FocusOwnerImpl focusNode) {
        this.focusNode = focusNode;
    }

    @Override
    public final FocusTargetNode create() {
        return this.focusNode.getRootFocusNode$ui_release();
    }

    @Override
    public final void update(FocusTargetNode node) {
        // Only checks the node type; there is nothing to update.
        FocusTargetNode focusTarget = (FocusTargetNode) node;
    }

    @Override
    public final boolean equals(Object other) {
        // Equality is by identity while hashCode comes from the root node, so two adapters over
        // one owner hash alike yet compare unequal.
        return other == this;
    }

    @Override
    public final int hashCode() {
        return this.focusNode.getRootFocusNode$ui_release().hashCode();
    }
}
