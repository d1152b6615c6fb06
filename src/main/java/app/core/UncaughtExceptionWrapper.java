package app.core;

/**
 * Logs an uncaught exception, then hands it to the handler that was in place before.
 */
public final class UncaughtExceptionWrapper implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler wrapped;

    public UncaughtExceptionWrapper(Thread.UncaughtExceptionHandler wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        Logger.error("Uncaught exception in thread {}", thread.getName(), error);
        // The exception is logged first, then passed on, so the earlier handler still decides what
        // happens next.
        wrapped.uncaughtException(thread, error);
    }
}
