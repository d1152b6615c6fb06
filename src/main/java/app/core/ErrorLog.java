package app.core;

import android.os.Build;

import android.app.ForegroundServiceStartNotAllowedException;

/** Logs an error that the caller has handled. */
public final class ErrorLog {
    private ErrorLog() {
    }

    public static void log(String message) {
        Logger.error("{}", message);
    }

    public static void report(String message) {
        // Reports and info both go to the same error log as log.
        log(message);
    }

    public static void info(String message) {
        log(message);
    }

    /** Whether Android refused to start a foreground service from the background. */
    public static boolean isForegroundStartNotAllowed(Exception e) {
        // The exception type exists only from Android 12 (API 31), so the version check must come
        // first.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && e instanceof ForegroundServiceStartNotAllowedException;
    }
}
