package app.core;

/** Posted when a purchase gained pro, ultimate or no-ads: the upgrade that the main screen tells of. */
public final class EntitlementsChangedEvent extends UpgradeDetectedEvent {
}
