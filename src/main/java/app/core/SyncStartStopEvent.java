package app.core;

/** Posted when a sync starts or ends. */
public final class SyncStartStopEvent {
}
