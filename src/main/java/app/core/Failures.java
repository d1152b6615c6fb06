package app.core;

/** Throws exceptions for failed checks. */
public final class Failures {
    private Failures() {
    }

    /** Throws an IllegalArgumentException whose message is the parts joined together. */
    public static void raise(Object... parts) {
        // Never returns normally; the joined parts form the message.
        throw new IllegalArgumentException(PathJoiner.join(parts));
    }

    /** Marks code after a call that never returns. */
    public static void unreachable() {
        // Reaching this always throws KotlinNothingValueException.
        throw new kotlin.KotlinNothingValueException();
    }
}
