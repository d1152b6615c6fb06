package app.core;

/** The shared runner of the scheduler's background tasks. */
public final class BackgroundExecutors {
    /**
     * Volatile, so a runner set on one thread is seen by later reads on others. It is null until
     * set.
     */
    public static volatile TaskRunner instance;

    private BackgroundExecutors() {
    }
}
