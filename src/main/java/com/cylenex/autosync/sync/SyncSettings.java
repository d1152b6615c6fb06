package com.cylenex.autosync.sync;

/**
 * Values of the sync and display settings.
 */
public final class SyncSettings {
    /**
     * Only a holder for the nested enum; nothing can create an instance.
     */
    private SyncSettings() {
    }

    /** PREF_UI_THEME: light, dark, black or default. */
    public enum Theme {
        SYSTEM_DEFAULT_THEME,
        LIGHT_THEME,
        DARK_THEME,
        BLACK_THEME
    }
}
