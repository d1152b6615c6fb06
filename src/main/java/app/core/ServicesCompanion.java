package app.core;

/**
 * Holds the one sync state of the process.
 */
public final class ServicesCompanion {
    private static Services instance;

    ServicesCompanion() {
    }

    public static synchronized Services getInstance() {
        if (instance == null) {
            instance = new Services();
            instance.refresh();
        }
        return instance;
    }
}
