package app.core;

/** Logs an error that the caller has handled. */
public final class ErrorLog {
    private ErrorLog() {
    }

    public static void log(String message) {
        Logger.error("{}", message);
    }
}
