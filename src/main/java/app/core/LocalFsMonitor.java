package app.core;

import android.content.SharedPreferences;
import android.os.FileObserver;
import android.preference.PreferenceManager;

import com.cylenex.autosync.sync.FolderPair;
import com.cylenex.autosync.sync.SyncFolderPairRegistry;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Watches the local folders of the pairs that upload new files at once and queues what appears
 * there for the instant upload job. TaskDispatcher's default run() stops it.
 */
public final class LocalFsMonitor implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final List<DirectoryWatcher> observers = new ArrayList<>();
    public final AtomicBoolean running = new AtomicBoolean();

    public synchronized void start() {
        Logger.info("LocalFsMonitor.start");
        // This is set before listening, so a folder change during start already triggers a
        // re-scan.
        running.set(true);
        PreferenceManager.getDefaultSharedPreferences(AppContext.context).registerOnSharedPreferenceChangeListener(this);
        watchFolders();
    }

    /** One watcher for each folder under the watched pairs' local folders. */
    private synchronized void watchFolders() {
        // Old watchers are stopped and dropped first, so a re-scan never leaves two watchers on
        // one folder.
        for (DirectoryWatcher watcher : observers) {
            watcher.stopWatching();
        }
        observers.clear();
        for (FolderPair pair : SyncFolderPairRegistry.getFolderPairs()) {
            // Only enabled, valid pairs with instant upload get watchers.
            if (pair.isEnabled() && pair.isValid() && pair.isInstantUpload()) {
                watch(new File(pair.getLocalFolder()));
            }
        }
    }

    /**
     * FileObserver does not see into subfolders, so every folder gets its own watcher. listFiles
     * returns null for an unreadable folder. Callers hold the monitor lock.
     */
    private void watch(File dir) {
        DirectoryWatcher watcher = new DirectoryWatcher(this, dir);
        watcher.startWatching();
        observers.add(watcher);
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) watch(child);
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Only the folder-pair key triggers a re-scan, and only while running.
        if ("PREF_SYNC_FOLDERS".equals(key) && running.get()) {
            watchFolders();
        }
    }

    /** A new folder is watched too; a file is queued once written, unless the sync itself wrote it. */
    public void onFileChanged(File file, int event) {
        if (file.isDirectory()) {
            // Taking the same lock as watchFolders keeps observers from being changed by two
            // threads at once.
            synchronized (this) {
                watch(file);
            }
            return;
        }
        // Files written while a sync runs are skipped. Only a finished write or a move into the
        // folder counts.
        if (SyncMonitor.active || (event & (FileObserver.CLOSE_WRITE | FileObserver.MOVED_TO)) == 0) {
            return;
        }
        SyncState syncState = SyncStateCompanion.getInstance();
        // The list is changed under the state's lock. Saving and scheduling run after the lock is
        // released.
        synchronized (syncState) {
            syncState.pendingUploads.add(file.getPath());
        }
        syncState.save();
        SyncScheduler.updateAutosyncScheduleAsync();
    }
}
