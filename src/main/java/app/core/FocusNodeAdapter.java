package app.core;

/**
 * Adapts a focus node to the state machine so it can be compared and hashed by that node's element
 * node.
 */
public final class FocusNodeAdapter extends StateMachineBase {
    public final androidx.compose.ui.focus.c focusNode;

    public FocusNodeAdapter(androidx.compose.ui.focus.c focusNode) {
        this.focusNode = focusNode;
    }

    @Override
    public final ElementNode getNode() {
        return this.focusNode.c;
    }

    @Override
    public final void attachNode(ElementNode node) {
        // Only checks the node type; there is nothing to update.
        androidx.compose.ui.focus.d focusTarget = (androidx.compose.ui.focus.d) node;
    }

    @Override
    public final boolean equals(Object other) {
        // Equality is identity while hashCode uses the element node; distinct adapters over one
        // node stay unequal, which keeps the equals and hashCode contract.
        return other == this;
    }

    @Override
    public final int hashCode() {
        return this.focusNode.c.hashCode();
    }
}
