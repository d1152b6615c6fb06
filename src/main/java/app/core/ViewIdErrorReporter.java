package app.core;

/** Reports a layout that lacks a view the code needs, or a screen class that can't be found. */
public final class ViewIdErrorReporter {
    private ViewIdErrorReporter() {
    }

    /**
     * Never returns: every method in this class always throws, whatever the message.
     */
    public static void raise(String message) {
        throw new NullPointerException(message);
    }

    public static void report(String message) {
        raise(message);
    }

    /**
     * Keeps the cause inside an IllegalStateException, while fail wraps it in a plain
     * RuntimeException.
     */
    public static void raiseWithCause(String message, Throwable cause) {
        throw new IllegalStateException(message, cause);
    }

    public static void fail(String message, Throwable cause) {
        throw new RuntimeException(message, cause);
    }
}
