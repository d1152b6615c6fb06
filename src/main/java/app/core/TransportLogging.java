package app.core;

/** Logging of the event upload backend. */
public final class TransportLogging {
    private TransportLogging() {
    }

    public static String tag(String name) {
        // tag("Upload") gives "TransportRuntime.Upload".
        return "TransportRuntime." + name;
    }
}
