/*
 * Supplies a Compose modifier element whose node hosts the node an IndicationNodeFactory makes for
 * an interaction source. create builds the node with a fresh delegate. update runs when a new
 * element is not equal to the previous one, and it drops the old delegate and attaches a new one.
 * equals and hashCode compare both fields, so the delegate is rebuilt only when the source or the
 * factory changes.
 */
package app.core;

import androidx.compose.foundation.IndicationNodeFactory;
import androidx.compose.foundation.interaction.InteractionSource;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.node.DelegatableNode;
import androidx.compose.ui.node.DelegatingNode;
import androidx.compose.ui.node.ModifierNodeElement;

/**
 * Element of a node-based indication (foundation's IndicationModifierElement is private): its node
 * delegates to the node the factory creates for the interaction source, and makes a new one when
 * either changes.
 */
public final class IndicationElement extends ModifierNodeElement<IndicationElement.IndicationNode> {
    public final InteractionSource interactionSource;
    public final IndicationNodeFactory indication;

    public IndicationElement(InteractionSource interactionSource, IndicationNodeFactory indication) {
        this.interactionSource = interactionSource;
        this.indication = indication;
    }

    @Override
    public IndicationNode create() {
        return new IndicationNode(indication.create(interactionSource));
    }

    @Override
    public void update(IndicationNode node) {
        // The old delegate is not reused because it was made for the previous source or factory.
        node.replace(indication.create(interactionSource));
    }

    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;
        if (!(other instanceof IndicationElement))
            return false;
        IndicationElement that = (IndicationElement) other;
        return interactionSource.equals(that.interactionSource) && indication.equals(that.indication);
    }

    @Override
    public int hashCode() {
        // Agrees with equals: equal elements combine the same two hashes.
        return 31 * interactionSource.hashCode() + indication.hashCode();
    }

    public static final class IndicationNode extends DelegatingNode {
        private DelegatableNode indicationNode;

        IndicationNode(DelegatableNode indicationNode) {
            this.indicationNode = delegate(indicationNode);
        }

        void replace(DelegatableNode next) {
            // Undelegating first keeps two indication nodes from being attached to this node at
            // the same time.
            undelegate(indicationNode);
            indicationNode = delegate(next);
        }
    }
}
