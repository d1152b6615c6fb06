package app.core;

/**
 * Failure helpers: a broken invariant ends in an IllegalStateException, as Kotlin's error() does.
 */
public final class AppLog {
    private AppLog() {
    }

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

    /** Logs an error that the caller recovers from. */
    public static void error(String message, Throwable cause) {
        Logger.error(message, cause);
    }

    public static void illegalState(String message) {
        throw new IllegalStateException(message);
    }
}
