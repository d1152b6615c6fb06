package com.cylenex.autosync.app;

/**
 * The licence purchase from the menu's {@code license} item: the licence is bought as the same Play
 * Billing products, so it shows the upgrade screen.
 */
public final class PurchaseLicenseActivity extends UpgradeActivity {
}
