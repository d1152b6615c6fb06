package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.cylenex.autosync.sync.remote.UserCancelException;
import com.cylenex.autosync.syncevent.SyncEventDb;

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
    /** The transfers running now, for the status page. */
    public final List<SyncTask> tasks = new CopyOnWriteArrayList<>();
    /** What the running pass has done so far. */
    public volatile int uploadedCount;
    public volatile int downloadedCount;
    public volatile int deletedLocalCount;
    public volatile int deletedRemoteCount;
    public volatile long uploadStartTime;
    public volatile long downloadStartTime;
    public volatile long uploadedBytes;
    public volatile long uploadTotalBytes;
    public volatile long downloadedBytes;
    public volatile long downloadTotalBytes;
    /** Set when the folder pair registry should be refreshed at the end of the pass. */
    public volatile boolean refreshNeeded;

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

    public void notifyChanged() {
        notifyProgress();
    }

    public void update() {
        notifyProgress();
    }

    public String getStatusMessage() {
        return progressMessage;
    }

    public void setStatusMessage(String message) {
        progressMessage = message;
    }

    public String getStatusPath() {
        return progressPath;
    }

    public void setStatusPath(String path) {
        progressPath = path;
    }

    /** Stops the pass at this point when the user asked to cancel it. */
    public void checkCancelled(SyncEventDb eventDb) throws UserCancelException {
        if (stopRequested) {
            throw new UserCancelException("Sync cancelled");
        }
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
}
