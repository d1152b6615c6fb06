package app.core;

/** Posted when a premium purchase is found during the session. */
public class UpgradeDetectedEvent {
}
