/*
 * Compose modifier element that holds a Function1 and creates LambdaNode instances carrying it.
 * When Compose reuses a node, update moves this element's function into it. Equality and hashing
 * go by the function reference.
 */
package app.core;

import androidx.compose.ui.Modifier;
import androidx.compose.ui.node.ModifierNodeElement;

import kotlin.jvm.functions.Function1;

final class LambdaNodeElement extends ModifierNodeElement {
    public final Function1 owner;

    public LambdaNodeElement(Function1 function1Lambda) {
        this.owner = function1Lambda;
    }

    @Override
    public final Modifier.Node create() {
        LambdaNode lambdaNode = new LambdaNode();
        Function1 function1Lambda = this.owner;
        lambdaNode.owner = function1Lambda;
        return lambdaNode;
    }

    @Override
    public final void update(Modifier.Node node) {
        LambdaNode lambdaNode = (LambdaNode) node;
        Function1 function1Lambda = lambdaNode.owner;
        Function1 function1Lambda2 = this.owner;
        // Assigns only when the reference differs, so an element with the same function leaves the
        // node untouched.
        if (function1Lambda2 != function1Lambda) {
            lambdaNode.owner = function1Lambda2;
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LambdaNodeElement)) {
            return false;
        }
        // Reference comparison means two separate lambdas with identical behavior still count as
        // different elements.
        return ((LambdaNodeElement) obj).owner == this.owner;
    }

    @Override
    public final int hashCode() {
        return this.owner.hashCode();
    }
}
