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

    /** A pass that the power or network conditions stopped: the next autosync slot is set again, counted from now. */
    public static void onAborted() {
        active = false;
        long now = System.currentTimeMillis();
        long next = SyncScheduler.nextScheduledTime();
        // A slot already past would start at once, so a fresh interval is counted from now
        // instead.
        if (next <= now) {
            long interval = AppSettings.getInstance().syncInterval();
            // With no interval set, one hour: an abort at time t gives t + 3600000 ms.
            next = now + (interval > 0 ? interval : 3600000L);
        }
        // scheduleJob takes a delay, not a time.
        SyncScheduler.lock.scheduleJob(next - now, "AutosyncJob");
    }

    public static void onFinished() {
        active = false;
    }
}
