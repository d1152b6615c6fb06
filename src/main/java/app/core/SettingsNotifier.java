package app.core;

/** Tells the app that a setting changed outside the settings screens' own preferences. */
public final class SettingsNotifier {
    private SettingsNotifier() {
    }

    /**
     * The Wi-Fi lists are read where they are used, at each sync's condition check, so nothing
     * needs telling yet.
     */
    public static void settingsChanged() {
    }
}
