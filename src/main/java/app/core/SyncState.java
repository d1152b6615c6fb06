package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.cylenex.autosync.sync.FolderPair;
import com.cylenex.autosync.sync.SyncMode;
import com.cylenex.autosync.sync.remote.UserCancelException;
import com.cylenex.autosync.syncevent.SyncEventDb;

/**
 * The sync state shared by the sync service and the screens; what outlives the process is kept in
 * the default shared preferences.
 */
public final class SyncState {
    /**
     * The single instance is reached through Companion.getInstance().
     */
    public static final SyncStateCompanion Companion = new SyncStateCompanion();

    public volatile boolean visible;
    public volatile boolean damagedInstallation;
    public volatile boolean stopRequested;
    public volatile boolean running;
    /** The running or last pass: start and end (0 while running), result (0 ok, 1 failed, 2 cancelled, 3 network). */
    public volatile long startTime;
    public volatile long endTime;
    public volatile int status;
    public volatile boolean manualSync;
    public volatile long bytesTransferred;
    /** The last full pass. */
    public SyncMode lastMode;
    public long lastStartTime;
    public long lastEndTime;
    public int lastStatus;
    /** The local folder of the pair being synced, kept so that an interrupted pass resumes there. */
    public String currentFolder;
    public volatile FolderPair currentFolderPair;
    public volatile String currentFile;
    /** Local files waiting for an instant upload. */
    public final HashSet<String> pendingUploads = new HashSet<>();
    /** Set when the counters of the pass should start again from zero. */
    public volatile boolean needsReset;
    /** Set when the install's key is blocked. */
    public volatile boolean blocked;
    /** Whether listings come from the account's remote entry cache (smart change detection). */
    public volatile boolean remoteEntryCacheEnabled;
    /** What a long step is doing, and on which path, for the status page. */
    public volatile String statusMessage;
    public volatile String statusPath;
    public volatile ProgressCallback progressCallback;
    public int failureCount;
    /** The transfers running now, for the status page. */
    public final List<SyncTask> tasks = new CopyOnWriteArrayList<>();
    /**
     * The same list as tasks under another name: adding to one adds to both.
     */
    public final List<SyncTask> transfers = tasks;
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
    /** When the next autosync or retry is due; 0 when none is scheduled. */
    public volatile long nextSyncTime;
    /** 999 when a pending retry was dropped, else 0. */
    public volatile int retryState;
    /** Set when the folder pair registry should be refreshed at the end of the pass. */
    public volatile boolean refreshNeeded;

    /** As the scheduler names refresh. */
    public void reload() {
        refresh();
    }

    /** Reloads the saved state. */
    public void refresh() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppContext.context);
        // Missing keys read as zero or null, as on the first start.
        failureCount = prefs.getInt("PREF_FAILURE_COUNT", 0);
        lastStartTime = prefs.getLong("PREF_LAST_START_TIME", 0L);
        lastEndTime = prefs.getLong("PREF_LAST_END_TIME", 0L);
        lastStatus = prefs.getInt("PREF_LAST_STATUS", 0);
        nextSyncTime = prefs.getLong("PREF_NEXT_SYNC_TIME", 0L);
        String mode = prefs.getString("PREF_LAST_MODE", null);
        // valueOf throws when the saved name is no longer a SyncMode constant.
        lastMode = mode != null ? SyncMode.valueOf(mode) : null;
        currentFolder = prefs.getString("PREF_CURRENT_FOLDER", null);
        if (startTime == 0) { // no pass in this process yet: the status page shows the last one
            startTime = lastStartTime;
            endTime = lastEndTime;
            status = lastStatus;
        }
        // The set returned by getStringSet must not be changed, so its contents are copied into
        // the field's own set.
        synchronized (this) {
            pendingUploads.clear();
            pendingUploads.addAll(prefs.getStringSet("PREF_PENDING_UPLOADS", new HashSet<>()));
        }
    }

    /** Keeps what the next start of the process reads back (see refresh). */
    public synchronized void save() {
        // apply writes to disk in the background; the pending set is copied so later changes don't
        // reach the editor.
        PreferenceManager.getDefaultSharedPreferences(AppContext.context).edit()
                .putInt("PREF_FAILURE_COUNT", failureCount)
                .putLong("PREF_LAST_START_TIME", lastStartTime)
                .putLong("PREF_LAST_END_TIME", lastEndTime)
                .putInt("PREF_LAST_STATUS", lastStatus)
                .putLong("PREF_NEXT_SYNC_TIME", nextSyncTime)
                .putString("PREF_LAST_MODE", lastMode != null ? lastMode.name() : null)
                .putString("PREF_CURRENT_FOLDER", currentFolder)
                .putStringSet("PREF_PENDING_UPLOADS", new HashSet<>(pendingUploads))
                .apply();
    }

    /**
     * A copy, so callers can iterate it while the sync changes the original.
     */
    public synchronized HashSet<String> getPendingUploads() {
        return new HashSet<>(pendingUploads);
    }

    /** Starts the counters of a pass from zero. */
    public void resetStats() {
        uploadedCount = 0;
        downloadedCount = 0;
        deletedLocalCount = 0;
        deletedRemoteCount = 0;
        bytesTransferred = 0;
        needsReset = false;
    }

    public void setRunning(boolean running) {
        this.running = running;
        // Starting or stopping clears a pending stop request, so a cancel never carries into the
        // next pass.
        stopRequested = false;
        EventBus.getDefault().post(new SyncStartStopEvent());
    }

    public void setCurrentFolderPair(FolderPair pair) {
        currentFolderPair = pair;
        notifyProgress();
    }

    public void setCurrentFile(String path) {
        currentFile = path;
        notifyProgress();
    }

    /** Tells the screens that the state changed. */
    public void publish() {
        notifyProgress();
    }

    public boolean isSyncing() {
        return running;
    }

    public boolean isBusy() {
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

    /** Stops the pass at this point when the user asked to cancel it. */
    public void checkCancelled(SyncEventDb eventDb) throws UserCancelException {
        // Nothing stops a pass on its own; it ends only where it calls this.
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
        // Only the link is checked; a connected network may still fail to reach the server.
        if (network == null || !network.isConnected()) {
            throw new IOException("No network connection");
        }
    }

    /** Asks a running sync to stop at its next check. */
    public void stopSync() {
        // Cleared again by setRunning.
        stopRequested = true;
    }

    /** Off while the folder chooser lists a drive. */
    public volatile boolean verifyAuth;
}
