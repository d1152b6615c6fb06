package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.cylenex.autosync.app.SyncApp;
import com.cylenex.autosync.sync.SyncFolderPairRegistry;
import com.cylenex.drivesync.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.File;
import java.util.Map;

/** Analytics events, and the start of a manual sync. */
public final class Analytics {
    private Analytics() {
    }

    public static void logEvent(String name, Map<String, String> params) {
        SyncApp app = AppContext.app;
        if (app == null || app.firebaseAnalytics == null) {
            return;
        }
        Bundle bundle = new Bundle();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                bundle.putString(param.getKey(), param.getValue());
            }
        }
        app.firebaseAnalytics.logEvent(name, bundle);
    }

    /** The app's private data folder. */
    public static File getDataDir() {
        return new File(AppContext.context.getApplicationInfo().dataDir);
    }

    /**
     * Starts a manual sync of the given folder pairs, or of all when folderPairIds is null. With no
     * folder pair to sync, a dialog says so and its button runs onNoFolderPair.
     */
    public static void startSync(Activity activity, Long[] folderPairIds, DialogInterface.OnClickListener onNoFolderPair) {
        if (SyncFolderPairRegistry.getFolderPairs().isEmpty()) {
            new MaterialAlertDialogBuilder(activity)
                    .setMessage(R.string.message_warn_no_folder_pair_enabled)
                    .setPositiveButton(R.string.label_ok, onNoFolderPair != null ? onNoFolderPair : new DismissListener(0))
                    .show();
            return;
        }
        Intent intent = new Intent().setClassName(activity, "com.cylenex.autosync.app.SyncService")
                .putExtra("manual", true);
        if (folderPairIds != null) {
            intent.putExtra("folderPairIds", folderPairIds);
        }
        activity.startService(intent);
    }
}
