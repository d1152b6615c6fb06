package com.cylenex.autosync.app;

/** The premium upgrade screen. */
public final class UpgradeActivity extends BaseActivity {
}
