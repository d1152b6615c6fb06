package app.core;

import androidx.compose.ui.Modifier;

import kotlin.jvm.functions.Function1;

/**
 * Modifier node holding the one callback that a LambdaNodeElement binds to it.
 */
final class LambdaNode extends Modifier.Node {
    /**
     * This is a raw Function1. It stays null until an element binds one.
     */
    public Function1 owner;
}
