package app.core;

import android.os.Build;

import android.app.Service;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.preference.Preference;

import com.cylenex.autosync.sync.SyncMode;
import com.cylenex.autosync.app.SyncApp;
import com.cylenex.autosync.sync.SyncFolderPairRegistry;
import com.cylenex.drivesync.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import android.os.Environment;
import android.text.format.Formatter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;

/** Analytics events, and the start of a manual sync. */
public final class Analytics {
    private Analytics() {
    }

    public static void logEvent(String name, Map<String, String> params) {
        SyncApp app = AppContext.app;
        // Before the app exists or without a Firebase Analytics instance, the event is dropped
        // silently.
        if (app == null || app.firebaseAnalytics == null) {
            return;
        }
        Bundle bundle = new Bundle();
        // A null map logs the event with no parameters.
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                bundle.putString(param.getKey(), param.getValue());
            }
        }
        app.firebaseAnalytics.logEvent(name, bundle);
    }

    /** Counts the kind of cloud account in use. */
    public static void logAccountType(String type) {
        logEvent("account_type", Collections.singletonMap("type", type));
    }

    public static String formatFileSize(long bytes) {
        return formatSize(bytes);
    }

    /** A size for people, such as "1.5 MB". */
    public static String formatSize(long bytes) {
        // Units and the decimal separator follow the context's locale.
        return Formatter.formatFileSize(AppContext.context, bytes);
    }

    /** A transfer rate for people, such as "1.5 MB/s". */
    public static String formatRate(long bytesPerSecond) {
        return formatSize(bytesPerSecond) + "/s";
    }

    public static String formatSpeed(long bytesPerSecond) {
        return formatRate(bytesPerSecond);
    }

    /** Free bytes where the path is (or its nearest existing parent), -1 when unknown. */
    public static long getFreeSpace(String path) {
        File dir = new File(path);
        // Climbs to the nearest existing folder, because getUsableSpace gives 0 for a missing
        // path. For example, /sdcard/a/b with only /sdcard present measures /sdcard.
        while (dir != null && !dir.exists()) {
            dir = dir.getParentFile();
        }
        if (dir == null) {
            // Only a relative path with no existing parent gets here; an absolute path always
            // reaches the root.
            return -1;
        }
        return dir.getUsableSpace();
    }

    /** The app's folder on a removable SD card, or null when there is none. */
    public static File findSdCard() {
        File[] dirs = AppContext.context.getExternalFilesDirs(null);
        for (File dir : dirs) {
            // getExternalFilesDirs may hold null for an unmounted volume. The first removable
            // folder wins.
            if (dir != null && Environment.isExternalStorageRemovable(dir)) {
                return dir;
            }
        }
        return null;
    }

    /** Where downloads go first when their folder can't be written. */
    public static File getFallbackTempDir() {
        return getCacheDir();
    }

    public static File getCacheDir() {
        return AppContext.context.getCacheDir();
    }

    /** Whether the two files hold the same bytes. */
    public static boolean isSameContent(FileEntry first, File second) throws IOException {
        // Lengths are compared first, so files of different sizes are never read.
        if (!first.exists() || first.length() != second.length()) {
            return false;
        }
        try (InputStream a = new BufferedInputStream(first.openInputStream());
             InputStream b = new BufferedInputStream(new FileInputStream(second))) {
            int c;
            while ((c = a.read()) != -1) {
                if (c != b.read()) {
                    return false;
                }
            }
            // The second stream must end too, otherwise a longer second file would still match.
            return b.read() == -1;
        }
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
        // All folder pairs are checked even when ids are given. Without a listener, the OK button
        // gets DismissListener(0).
        if (SyncFolderPairRegistry.getFolderPairs().isEmpty()) {
            new MaterialAlertDialogBuilder(activity)
                    .setMessage(R.string.message_warn_no_folder_pair_enabled)
                    .setPositiveButton(R.string.label_ok, onNoFolderPair != null ? onNoFolderPair : new DismissListener(0))
                    .show();
            return;
        }
        Intent intent = new Intent().setClassName(activity, "com.cylenex.autosync.app.SyncService")
                .putExtra("mode", SyncMode.MANUAL_SYNC);
        // Leaving folderPairIds out is what makes the service sync every pair.
        if (folderPairIds != null) {
            intent.putExtra("folderPairIds", folderPairIds);
        }
        activity.startService(intent);
    }

    /** Whether the failure came from the network rather than from the app or the cloud's answer. */
    public static boolean isNetworkException(Exception e) {
        for (Throwable t = e; t != null; t = t.getCause()) {
            // Walks the whole cause chain, so a socket error wrapped in another exception still
            // counts. The busy text must match exactly, case included.
            if (t instanceof java.net.SocketException || t instanceof java.net.SocketTimeoutException
                    || t instanceof java.net.UnknownHostException || t instanceof javax.net.ssl.SSLException
                    || "Server too busy, try again later".equals(t.getMessage())) {
                return true;
            }
        }
        return false;
    }

    /** Marks where a block of related log lines starts and ends. */
    public static void beginLogBlock() {
        Logger.debug("----------");
    }

    public static void endLogBlock() {
        Logger.debug("----------");
    }

    public static File getExternalCacheDir() {
        return AppContext.context.getExternalCacheDir();
    }

    /**
     * Whether the service runs in the foreground: from Android 8 on, a started service must show
     * its notification (launchService does).
     */
    public static boolean startServiceCompat(Service service, Intent intent) {
        // Always true on Android 8 and later. Before that, it is true only when the intent carries
        // foreground=true.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O || intent.getBooleanExtra("foreground", false);
    }

    /** Asks for a text setting in a dialog titled like the preference, and stores it under key. */
    public static void promptForPreferenceValue(Context context, Preference preference, SharedPreferences prefs, String key) {
        // Inflated with no parent, so the layout root's own layout params are ignored.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_input_text, null);
        EditText input = view.findViewById(R.id.inputText);
        // Starts from the stored value, or empty when none. The saved text is trimmed, so "  a "
        // is stored as "a".
        input.setText(prefs.getString(key, ""));
        new MaterialAlertDialogBuilder(context)
                .setTitle(preference.getTitle())
                .setView(view)
                .setPositiveButton(R.string.label_ok, (dialog, which) ->
                        prefs.edit().putString(key, input.getText().toString().trim()).apply())
                .setNegativeButton(R.string.label_cancel, null)
                .show();
    }
}
