package app.core;

import android.os.Environment;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.cylenex.autosync.sync.SyncFolderPairRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's settings, kept in the default shared preferences.
 */
public final class AppSettings {
    public static final Companion Companion = new Companion();

    public final SharedPreferences prefs;
    /**
     * The same object as prefs under a second name.
     */
    public final SharedPreferences preferences;

    public static final class Companion {
        private AppSettings instance;

        private Companion() {
        }

        /**
         * Synchronized, so concurrent first calls create one instance. AppContext.context must be
         * set before the first call.
         */
        public synchronized AppSettings getInstance() {
            if (instance == null) {
                instance = new AppSettings(PreferenceManager.getDefaultSharedPreferences(AppContext.context));
            }
            return instance;
        }
    }

    AppSettings(SharedPreferences prefs) {
        this.prefs = prefs;
        this.preferences = prefs;
    }

    public static AppSettings getInstance() {
        return Companion.getInstance();
    }

    /** The Wi-Fi networks autosync may use; empty for any. */
    public String[] getWifiAllowlist() {
        return SyncFolderPairRegistry.splitList(prefs.getString("PREF_AUTOSYNC_WIFI_ALLOWLIST", ""));
    }

    /** The Wi-Fi networks autosync must not use. */
    public String[] getWifiDenylist() {
        return SyncFolderPairRegistry.splitList(prefs.getString("PREF_AUTOSYNC_WIFI_DENYLIST", ""));
    }

    /** Local folders that no folder pair syncs, one per line. */
    public Iterable<String> getExcludedFolders() {
        ArrayList<String> folders = new ArrayList<>();
        // One folder per line. Surrounding whitespace is trimmed and blank lines are dropped, so
        // an empty preference gives an empty list.
        for (String line : prefs.getString("PREF_EXCLUDED_FOLDERS", "").split("\n")) {
            if (!line.trim().isEmpty()) {
                folders.add(line.trim());
            }
        }
        return folders;
    }

    /** Whether a local file's name matches the global exclude patterns. */
    public static boolean isIgnoredPath(String path) {
        String patterns = getInstance().prefs.getString("PREF_EXCLUDE_PATTERNS", "");
        // An empty pattern string ignores nothing and skips the match.
        return !patterns.isEmpty() && SyncFolderPairRegistry.matches(patterns, path);
    }

    /** No restriction applies to an upgraded install in this build. */
    public boolean isRestricted() {
        return false;
    }

    /** When the folder pair registry was last refreshed. */
    public void setLastUpdatedAt(long time) {
        prefs.edit().putLong("PREF_LAST_UPDATED_AT", time).apply();
    }

    /** The roots of removable storage (SD cards), where a folder may look writable and not be. */
    public Map<String, File> getMap() {
        Map<String, File> roots = new HashMap<>();
        // Entries can be null for storage that isn't available; those entries are skipped.
        for (File dir : AppContext.context.getExternalFilesDirs(null)) {
            if (dir != null && Environment.isExternalStorageRemovable(dir)) {
                String path = dir.getPath();
                // "/storage/X/Android/data/…" gives the key "/storage/X". When "/Android/" is
                // missing or starts the path, the whole path is the key.
                int android = path.indexOf("/Android/");
                roots.put(android > 0 ? path.substring(0, android) : path, dir);
            }
        }
        return roots;
    }

    /** The shortest time between two automatic passes, in milliseconds: 15 minutes, as for periodic work. */
    public long getMinAutosyncInterval() {
        // 900,000 ms = 15 × 60 × 1000.
        return 900000L;
    }

    /** The time between autosyncs in milliseconds; negative to sync on syncDays() at syncHours(). */
    public long syncInterval() {
        // The default is 3,600,000 ms, one hour.
        return prefs.getLong("PREF_AUTOSYNC_INTERVAL", 3600000L);
    }

    /** The days of the week (1 = Monday to 7 = Sunday) of the day and hour schedule. */
    public List syncDays() {
        return numbers("PREF_AUTOSYNC_DAYS");
    }

    /** The hours (0 to 23) of the day and hour schedule. */
    public List syncHours() {
        return numbers("PREF_AUTOSYNC_HOURS");
    }

    private List<Integer> numbers(String key) {
        ArrayList<Integer> numbers = new ArrayList<>();
        for (String number : prefs.getStringSet(key, Collections.emptySet())) {
            // Values are stored as strings; a non-numeric entry throws NumberFormatException. They
            // are sorted as numbers, so 9 comes before 10, and an empty set gives an empty list.
            numbers.add(Integer.valueOf(number));
        }
        Collections.sort(numbers);
        return numbers;
    }
}
