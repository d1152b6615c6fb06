package app.core;

/**
 * Access to the app's settings.
 */
public final class MimeTypeRegistry {
    private MimeTypeRegistry() {
    }

    public static MimeTypes getInstance() {
        return MimeTypes.Companion.getInstance();
    }
}
