package app.core;

/**
 * Holds the one sync state of the process.
 */
public final class SyncStateCompanion {
    private static SyncState instance;

    SyncStateCompanion() {
    }

    public static synchronized SyncState getInstance() {
        if (instance == null) {
            instance = new SyncState();
            // Loaded from preferences once, on first use; later changes live in this instance
            // until saved.
            instance.refresh();
        }
        return instance;
    }
}
