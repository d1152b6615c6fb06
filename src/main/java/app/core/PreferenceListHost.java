package app.core;

/** A preference screen that binds its preferences to the list. */
public interface PreferenceListHost {
    /**
     * Binds the screen's preferences to the list when called.
     */
    void bindPreferences();
}
