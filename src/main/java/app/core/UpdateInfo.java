package app.core;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.UUID;

/**
 * The remote app configuration: offered version and update mode, review prompt, news, revoked
 * codes. Fields are null or false until a configuration is received.
 */
public final class UpdateInfo {
    public static final UpdateInfo instance = new UpdateInfo();

    public String version;
    public boolean reviewEnabled;
    public boolean immediateUpdate;
    public boolean flexibleUpdate;

    public String getVersion() {
        return version;
    }

    public boolean isReviewEnabled() {
        return reviewEnabled;
    }

    public boolean isImmediateUpdate() {
        return immediateUpdate;
    }

    public boolean isFlexibleUpdate() {
        return flexibleUpdate;
    }

    /** A random id made once per install. */
    public synchronized String getInstallId() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppContext.context);
        String id = prefs.getString("PREF_INSTALL_ID", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("PREF_INSTALL_ID", id).apply();
        }
        return id;
    }

    /** An unlock code that is no longer valid, or null. */
    public String revokedUnlockCode;
    /** A pattern of app signatures that may not sync, or null. */
    public String blockedKey;

    public String getRevokedUnlockCode() {
        return revokedUnlockCode;
    }

    public String getBlockedKey() {
        return blockedKey;
    }
}
