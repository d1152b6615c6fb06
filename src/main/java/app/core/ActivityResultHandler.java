package app.core;

/** Hears what a launched screen or permission request gave back. */
public interface ActivityResultHandler {
    /**
     * The result's type depends on what was launched, and implementations cast it themselves.
     */
    void onResult(Object result);
}
