/*
 * Bundles a log message with its optional throwable and format arguments, trimming the arguments
 * when a throwable is given.
 */
package app.core;

public final class LogMessage {
    public final String message;
    public final Throwable throwable;
    public final Object[] arguments;

    static {
        new LogMessage(null, null, null);
    }

    public LogMessage(Throwable throwable, String message, Object[] args) {
        this.message = message;
        this.throwable = throwable;
        if (throwable == null) {
            this.arguments = args;
            return;
        }
        // With a throwable, args must have at least one element, or AppLog.fail runs and throw
        // null stops construction. For three arguments the copy holds the first two.
        if (args == null || args.length == 0) {
            AppLog.fail("non-sensical empty or null argument array");
            throw null;
        }
        // Keep every argument except the last one.
        Object[] trimmed = new Object[args.length - 1];
        this.arguments = trimmed;
        System.arraycopy(args, 0, trimmed, 0, trimmed.length);
    }
}
