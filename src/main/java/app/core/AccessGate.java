package app.core;

/** The premium options: open only to an upgraded install. */
public final class AccessGate {
    private AccessGate() {
    }

    public static boolean isUnlocked() {
        return AutomationState.isUpgraded();
    }
}
