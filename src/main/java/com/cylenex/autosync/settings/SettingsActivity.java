package com.cylenex.autosync.settings;

import com.cylenex.autosync.app.BaseActivity;

/** The settings hub. */
public final class SettingsActivity extends BaseActivity {
}
