package app.core;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Decisions the main screen takes from the sync settings.
 */
public final class SyncSettings {
    private SyncSettings() {
    }

    private static SharedPreferences prefs() {
        return AppSettings.Companion.getInstance().prefs;
    }

    /** A kill by battery optimization only matters while autosync is on. */
    public static boolean shouldCheckAppKill() {
        return prefs().getBoolean("PREF_AUTOSYNC_ENABLED", false);
    }

    /** Reading the Wi-Fi name needs location access once any Wi-Fi list is set: global, an account's or a pair's. */
    public static boolean needsLocationForWifi() {
        // A missing list and an empty one both count as unset.
        return !TextUtils.isEmpty(prefs().getString("PREF_AUTOSYNC_WIFI_ALLOWLIST", null))
                || !TextUtils.isEmpty(prefs().getString("PREF_AUTOSYNC_WIFI_DENYLIST", null))
                || NetworkPolicy.needsSsidAccess();
    }

    /**
     * Same key as shouldCheckAppKill: sync on start follows the autosync switch.
     */
    public static boolean isSyncOnStartEnabled() {
        return prefs().getBoolean("PREF_AUTOSYNC_ENABLED", false);
    }

    /** Called each time the main screen has nothing else to show; nothing waits for it yet. */
    public static void onMainScreenShown(Activity activity) {
    }
}
