package app.core;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings, kept in the default shared preferences.
 */
public final class MimeTypes {
    public static final Companion Companion = new Companion();

    public final SharedPreferences prefs;
    public final SharedPreferences preferences;

    public static final class Companion {
        private MimeTypes instance;

        private Companion() {
        }

        public synchronized MimeTypes getInstance() {
            if (instance == null) {
                instance = new MimeTypes(PreferenceManager.getDefaultSharedPreferences(AppContext.context));
            }
            return instance;
        }
    }

    MimeTypes(SharedPreferences prefs) {
        this.prefs = prefs;
        this.preferences = prefs;
    }

    public static MimeTypes getInstance() {
        return Companion.getInstance();
    }

    /** No restriction applies to an upgraded install in this build. */
    public boolean isRestricted() {
        return false;
    }
}
