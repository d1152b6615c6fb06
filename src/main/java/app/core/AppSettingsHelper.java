package app.core;

import java.util.ArrayList;

import com.cylenex.autosync.sync.SyncFolderPairRegistry;

import com.cylenex.autosync.sync.FolderPair;

/**
 * Access to the app's settings.
 */
public final class AppSettingsHelper {
    private AppSettingsHelper() {
    }

    public static AppSettings getInstance() {
        return AppSettings.Companion.getInstance();
    }

    /** Takes back what only premium allows: a free install syncs one folder pair. */
    public static void resetProSettings() {
        ArrayList<FolderPair> pairs = SyncFolderPairRegistry.getFolderPairs();
        // Starts at 1, so the first pair keeps its state. With one pair or none, nothing is
        // disabled.
        for (int i = 1; i < pairs.size(); i++) {
            pairs.get(i).setEnabled(false);
        }
        // The list is written back even when nothing changed.
        SyncFolderPairRegistry.setFolderPairs(pairs);
    }
}
