package app.core;

import com.google.android.datatransport.runtime.logging.Logging;

/** Logging of the event upload backend. */
public final class TransportLogging {
    private TransportLogging() {
    }

    public static String tag(String name) {
        return "TransportRuntime." + name;
    }

    public static void logError(String name, String message, Throwable e) {
        Logging.e(name, message, e);
    }

    public static void logValue(Object value, String name, String format) {
        Logging.d(name, format, value);
    }
}
