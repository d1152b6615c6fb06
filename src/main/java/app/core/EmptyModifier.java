/*
 * Implements a Modifier with no elements: chaining returns the other modifier, both folds return
 * their initial value untouched, all is true and any is false.
 */
package app.core;

import androidx.compose.ui.Modifier;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class EmptyModifier implements Modifier {
    public static final EmptyModifier INSTANCE = new EmptyModifier();

    @Override
    public final Modifier then(Modifier other) {
        // Nothing to combine with, so EmptyModifier.INSTANCE.then(m) returns m itself.
        return other;
    }

    @Override
    public final boolean all(Function1 function1Lambda) {
        return true;
    }

    @Override
    public final Object foldIn(Object obj, Function2 function2Lambda) {
        return obj;
    }

    @Override
    public final boolean any(Function1 predicate) {
        return false;
    }

    @Override
    public final Object foldOut(Object obj, Function2 operation) {
        return obj;
    }

    @Override
    public final String toString() {
        return "Modifier";
    }
}
