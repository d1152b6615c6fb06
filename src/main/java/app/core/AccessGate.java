package app.core;

/** The premium options: open only to an upgraded install. */
public final class AccessGate {
    private AccessGate() {
    }

    /**
     * Unlocked follows AutomationState's upgrade flag, not the billing checks used by isPro and
     * isUltimate.
     */
    public static boolean isUnlocked() {
        return AutomationState.isUpgraded();
    }

    public static boolean isPro() {
        return BillingManager.isPro();
    }

    public static boolean isUltimate() {
        return BillingManager.isUltimate();
    }
}
