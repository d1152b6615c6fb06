package app.core;

/** Posted once the storage permission is granted. */
public final class PermissionGrantedEvent {
}
