package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;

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
    /** Whether listings come from the account's remote entry cache (smart change detection). */
    public volatile boolean remoteEntryCacheEnabled;
    /** What a long step is doing, and on which path, for the status page. */
    public volatile String progressMessage;
    public volatile String progressPath;
    public volatile ProgressCallback progressCallback;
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

    /** Tells the screens that the progress changed. */
    public void notifyProgress() {
        EventBus.getDefault().post(new SyncProgressEvent());
    }

    public void setProgressCallback(ProgressCallback callback) {
        progressCallback = callback;
    }

    /** Fails unless the device has a working network connection. */
    public void checkConnection(Object unused) throws IOException {
        ConnectivityManager manager = (ConnectivityManager) AppContext.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            throw new IOException("No network connection");
        }
    }

    /** Asks a running sync to stop at its next check. */
    public void stopSync() {
        stopRequested = true;
    }

    /** Off while the folder chooser lists a drive. */
    public volatile boolean verifyAuth;
}
