package app.core;

/** Whether a sync pass is running, for the watchers of local folders, which leave alone what the sync itself writes. */
public final class SyncMonitor {
    public static final SyncMonitor INSTANCE = new SyncMonitor();
    public static volatile boolean active;
    public volatile long startedAt;

    private SyncMonitor() {
    }

    public void prepare() {
        startedAt = System.currentTimeMillis();
    }

    public void begin() {
        active = true;
    }

    public static void onAborted() {
        active = false;
    }

    public static void onFinished() {
        active = false;
    }
}
