package app.core;

import android.content.Context;

/** Names of the app's shared-preferences files. */
public final class PreferenceNames {
    private PreferenceNames() {
    }

    /** The file that the default shared preferences live in. */
    public static String defaultName(Context context) {
        // The same "<package>_preferences" name that PreferenceManager's default preferences use.
        return context.getPackageName() + "_preferences";
    }
}
