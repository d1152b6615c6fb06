package app.core;

/**
 * Identity element for modifier chaining: combining returns the other side unchanged and folding
 * returns the initial value.
 */
public final class EmptyModifier implements UiModifier {
    public static final EmptyModifier INSTANCE = new EmptyModifier();

    @Override
    public final UiModifier then(UiModifier other) {
        return other;
    }

    @Override
    public final boolean all(Function1Lambda function1Lambda) {
        // Vacuously true, as an empty chain has no element to fail the predicate.
        return true;
    }

    @Override
    public final Object foldIn(Object obj, Function2Lambda function2Lambda) {
        return obj;
    }

    @Override
    public final String toString() {
        return "Modifier";
    }
}
