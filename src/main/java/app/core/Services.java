package app.core;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The sync state shared by the sync service and the screens; what outlives the process is kept in
 * the default shared preferences.
 */
public final class Services {
    public static final ServicesCompanion Companion = new ServicesCompanion();

    public volatile boolean visible;
    public volatile boolean damagedInstallation;
    public volatile boolean stopRequested;
    public volatile boolean running;
    public long lastSyncAt;
    public int failureCount;

    /** Reloads the saved state. */
    public void refresh() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppContext.context);
        lastSyncAt = prefs.getLong("PREF_LAST_SYNC_AT", 0L);
        failureCount = prefs.getInt("PREF_FAILURE_COUNT", 0);
    }

    public boolean isSyncing() {
        return running;
    }

    /** Asks a running sync to stop at its next check. */
    public void stopSync() {
        stopRequested = true;
    }
}
