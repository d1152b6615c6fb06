package app.core;

/**
 * The current remote app configuration.
 */
public final class UpdateInfoProvider {
    private UpdateInfoProvider() {
    }

    public static UpdateInfo get() {
        return UpdateInfo.instance;
    }

    /** Asks for the remote configuration again when the app keeps one. */
    public static void refresh() {
        if (AppConfigManager.instance != null) {
            AppConfigManager.instance.refresh();
        }
    }
}
