package app.core;

import android.preference.PreferenceManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The current remote app configuration.
 */
public final class UpdateInfoProvider {
    private UpdateInfoProvider() {
    }

    private static boolean cacheRead;

    public static UpdateInfo getCurrent() {
        return get();
    }

    /** The configuration, first read from the one kept by the last refresh. */
    public static UpdateInfo get() {
        synchronized (UpdateInfo.instance) {
            // cacheRead is set before parsing, so a kept document is tried only once, even if it
            // is broken; a null context leaves the read to a later call.
            if (!cacheRead && AppContext.context != null) {
                cacheRead = true;
                String json = PreferenceManager.getDefaultSharedPreferences(AppContext.context).getString("PREF_APP_CONFIG", null);
                if (json != null) {
                    try {
                        UpdateInfo.instance.read(new JSONObject(json));
                    } catch (JSONException e) {
                        Logger.warn("Kept app configuration is broken: {}", e.toString());
                    }
                }
            }
        }
        // Returned whether or not a kept copy was found or parsed; the result is never null.
        return UpdateInfo.instance;
    }

    public static UpdateInfo getUpdateInfo() {
        return get();
    }

    /** Asks for the remote configuration again when the app keeps one. */
    public static void refresh() {
        if (AppConfigManager.instance != null) {
            AppConfigManager.instance.refresh();
        }
    }
}
