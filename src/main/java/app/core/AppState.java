package app.core;

/**
 * Access to the app's device and install information.
 */
public final class AppState {
    private AppState() {
    }

    public static AutomationState current() {
        // Both methods return the same lazily created AutomationState.
        return AutomationState.Companion.getInstance();
    }

    public static AutomationState getInstance() {
        return AutomationState.Companion.getInstance();
    }
}
