package app.core;

/** Base of the settings list's items; BaseSettingsItem builds on it. */
public abstract class AbstractItem {
}
