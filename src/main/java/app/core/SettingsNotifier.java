package app.core;

/** Tells the app that a setting changed outside the settings screens' own preferences. */
public final class SettingsNotifier {
    private SettingsNotifier() {
    }

    /** The schedule and the folder monitor follow the sync settings, so both are checked again. */
    public static void settingsChanged() {
        // Asynchronous, so the schedule may still be unchanged when this returns.
        SyncScheduler.checkMonitoringAsync();
    }
}
