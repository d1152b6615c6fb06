/*
 * Builds a message by replacing "{}" placeholders with the arguments in order. It writes the
 * message to Android's log under one tag, at the level each named method passes to log.
 */
package app.core;

import android.util.Log;

/**
 * The app's log, with "{}" placeholders filled in argument order; a Throwable left over after the
 * placeholders is logged with its stack trace.
 */
public final class Logger {
    private static final String TAG = "DriveSync";

    private Logger() {
    }

    public static void trace(String format, Object... args) {
        log(Log.VERBOSE, format, args);
    }

    public static void debug(String format, Object... args) {
        log(Log.DEBUG, format, args);
    }

    public static void info(String format, Object... args) {
        log(Log.INFO, format, args);
    }

    public static void warn(String format, Object... args) {
        log(Log.WARN, format, args);
    }

    public static void error(String format, Object... args) {
        log(Log.ERROR, format, args);
    }

    public static void log(int priority, String format, Object... args) {
        StringBuilder message = new StringBuilder();
        int used = 0;
        int from = 0;
        int at;
        // Stops at whichever runs out first. Extra placeholders stay as a literal "{}", and extra
        // arguments are left out of the text. For example, "a {} b {}" with the single argument
        // "x" gives "a x b {}".
        while ((at = format.indexOf("{}", from)) >= 0 && used < args.length) {
            message.append(format, from, at).append(args[used++]);
            from = at + 2;
        }
        message.append(format.substring(from));
        // A Throwable counts only when it is the last argument and no placeholder used it.
        // ("failed {}", path, e) puts path in the text and appends e's stack trace, while ("failed
        // {}", e) prints e only as text.
        Throwable error = used < args.length && args[args.length - 1] instanceof Throwable
                ? (Throwable) args[args.length - 1] : null;
        if (error != null) {
            message.append('\n').append(Log.getStackTraceString(error));
        }
        Log.println(priority, TAG, message.toString());
    }
}
