/*
 * Shows the settings hub by placing a CoreSettingsFragment in settingsContainer, inside the layout
 * that the section screens share.
 */
package com.cylenex.autosync.settings;

import android.os.Bundle;

import com.cylenex.autosync.app.BaseActivity;
import com.cylenex.drivesync.R;

/** The settings hub. */
public final class SettingsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_section_activity);
        setupToolbar(findViewById(R.id.toolbar));
        setTitle(R.string.title_settings);
        // After recreation the fragment manager restores the fragment, so adding it again would
        // stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.settingsContainer, new CoreSettingsFragment()).commit();
        }
    }
}
