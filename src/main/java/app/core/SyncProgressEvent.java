package app.core;

/** Posted when a sync pass reports new progress. */
public final class SyncProgressEvent {
}
