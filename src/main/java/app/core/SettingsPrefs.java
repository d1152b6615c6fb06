package app.core;

import android.content.Context;

/** Names of the app's preference files. */
public final class SettingsPrefs {
    private SettingsPrefs() {
    }

    /** The file behind the default shared preferences. */
    public static String getDefaultSharedPreferencesName(Context context) {
        // This must match the name Android's PreferenceManager uses, e.g.
        // "com.example_preferences"; any other name opens a different file.
        return context.getPackageName() + "_preferences";
    }
}
