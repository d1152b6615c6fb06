package app.core;

/**
 * Failure helpers: a broken invariant ends in an IllegalStateException, as Kotlin's error() does.
 */
public final class AppLog {
    private AppLog() {
    }

    /**
     * Always throws, so code after a call never runs; the same holds for every one-argument method
     * here.
     */
    public static void fail(String message) {
        throw new IllegalStateException(message);
    }

    public static void error(String message) {
        throw new IllegalStateException(message);
    }

    public static void reportError(String message) {
        throw new IllegalStateException(message);
    }

    public static void assertionFailed(String message) {
        throw new IllegalStateException(message);
    }

    /** A broken precondition on an argument, as Guava's checkArgument. */
    public static void illegalArgument(String message) {
        throw new IllegalArgumentException(message);
    }

    /**
     * Throws with no message.
     */
    public static void illegalArgument() {
        throw new IllegalArgumentException();
    }

    /** Logs an error that the caller recovers from. */
    public static void error(String message, Throwable cause) {
        // Unlike error(message), this overload only logs and returns.
        Logger.error(message, cause);
    }

    public static void logError(String message) {
        // Throws, like fail; nothing is logged.
        throw new IllegalStateException(message);
    }

    public static void stateError(String message) {
        throw new IllegalStateException(message);
    }

    public static void illegalState(String message) {
        throw new IllegalStateException(message);
    }

    /** An argument out of range, as Kotlin's require() does. */
    public static void argumentError(String message) {
        throw new IllegalArgumentException(message);
    }
}
