package app.core;

/** Posted when a new app configuration is in. */
public final class AppConfigEvent {
}
