package app.core;

/** Asks the main screen to show the sync history page. */
public final class FocusSyncHistoryEvent {
}
