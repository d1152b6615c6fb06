package app.core;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Keeps the remote app configuration (news, versions, revocations) fresh. The configuration
 * service is not part of this project, so a refresh only records when it was asked for; the
 * values in UpdateInfo keep their defaults.
 */
public final class AppConfigManager {
    public static final Object LOCK = new Object();
    public static AppConfigManager instance;
    private static final long MAX_AGE = 86400000L;

    public AppConfigManager(int unused) {
    }

    public void refresh() {
        prefs().edit().putLong("PREF_CONFIG_REFRESHED_AT", System.currentTimeMillis()).apply();
    }

    static boolean isOutdated() {
        return System.currentTimeMillis() - prefs().getLong("PREF_CONFIG_REFRESHED_AT", 0L) > MAX_AGE;
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(AppContext.context);
    }
}
