package app.core;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.UUID;

import org.json.JSONObject;

/**
 * The remote app configuration: offered version and update mode, review prompt, news, revoked
 * codes. Fields are null or false until a configuration is received.
 */
public final class UpdateInfo {
    /**
     * There is one shared instance; UpdateInfoProvider locks on it while loading the kept
     * configuration, and read locks on it too.
     */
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
        // Synchronized on the instance, so two callers here cannot both find no id and each make
        // one.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppContext.context);
        String id = prefs.getString("PREF_INSTALL_ID", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // apply updates the in-memory preferences at once, so a later call reads this id
            // before the disk write ends.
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

    /** Whether ads may be personalised, when the user's consent allows ads at all. */
    public boolean adTracking;
    /** The seconds between two interstitial ads; 0 or less shows none. */
    public long secondsBetweenAds;

    public boolean isAdTracking() {
        return adTracking;
    }

    /** News for the status page, shown from validFrom until validUntil (0: no end), or null. */
    public String message;
    public long validFrom;
    public long validUntil;
    /** Whether the news may be hidden while automation is paused. */
    public boolean dismissible;
    /** Where a tap on the news leads, or null. */
    public String actionUrl;

    public String getMessage() {
        return message;
    }

    public long getValidFrom() {
        return validFrom;
    }

    public long getValidUntil() {
        return validUntil;
    }

    public boolean isDismissible() {
        return dismissible;
    }

    public boolean hasAction() {
        return actionUrl != null;
    }

    /** Takes the values of a configuration document; what it leaves out gets its default. */
    public synchronized void read(JSONObject config) {
        version = config.optString("version", null);
        // optBoolean gives false and optLong gives 0 when a key is absent.
        reviewEnabled = config.optBoolean("reviewEnabled");
        immediateUpdate = config.optBoolean("immediateUpdate");
        flexibleUpdate = config.optBoolean("flexibleUpdate");
        revokedUnlockCode = config.optString("revokedUnlockCode", null);
        blockedKey = config.optString("blockedKey", null);
        adTracking = config.optBoolean("adTracking");
        // An absent key gives 0, which shows no interstitial ads.
        secondsBetweenAds = config.optLong("secondsBetweenAds");
        message = config.optString("message", null);
        validFrom = config.optLong("validFrom");
        validUntil = config.optLong("validUntil");
        dismissible = config.optBoolean("dismissible");
        actionUrl = config.optString("actionUrl", null);
    }
}
