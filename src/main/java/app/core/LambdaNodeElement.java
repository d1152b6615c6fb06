package app.core;

/**
 * Node element that creates and updates a LambdaNode bound to one callback; equality is by
 * callback identity, so a new lambda instance always counts as a change.
 */
final class LambdaNodeElement extends StateMachineBase {
    public final Function1Lambda owner;

    public LambdaNodeElement(Function1Lambda function1Lambda) {
        this.owner = function1Lambda;
    }

    @Override
    public final Node createNode() {
        LambdaNode lambdaNode = new LambdaNode();
        Function1Lambda function1Lambda = this.owner;
        lambdaNode.owner = function1Lambda;
        return lambdaNode;
    }

    @Override
    public final void updateNode(Node node) {
        LambdaNode lambdaNode = (LambdaNode) node;
        Function1Lambda function1Lambda = lambdaNode.owner;
        Function1Lambda function1Lambda2 = this.owner;
        // Reassigns only when the reference differs, leaving the node untouched when the same
        // callback is passed again.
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
        // Reference comparison, not equals, matching the identity semantics used by updateNode.
        return ((LambdaNodeElement) obj).owner == this.owner;
    }

    @Override
    public final int hashCode() {
        return this.owner.hashCode();
    }
}
