package app.core;

/** What a connection is handed about the pass it serves. */
public final class SyncContext {
}
