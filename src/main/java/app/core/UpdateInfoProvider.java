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
}
