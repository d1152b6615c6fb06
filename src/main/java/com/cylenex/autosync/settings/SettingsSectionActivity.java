/*
 * Shows any settings section from an intent built by SettingsBaseFragment.linkSection: the title
 * comes from KEY_TITLE_RES, and the fragment class name from KEY_FRAGMENT_CLASS.
 */
package com.cylenex.autosync.settings;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.cylenex.autosync.app.BaseActivity;
import com.cylenex.drivesync.R;

/** Shows one settings section: the fragment and title named in the intent. */
public final class SettingsSectionActivity extends BaseActivity {
    public static final String KEY_TITLE_RES = "titleRes";
    public static final String KEY_FRAGMENT_CLASS = "fragmentClass";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_section_activity);
        setupToolbar(findViewById(R.id.toolbar));
        // Without a title extra, the app name is used.
        setTitle(getIntent().getIntExtra(KEY_TITLE_RES, R.string.app_name));
        if (savedInstanceState == null) {
            // The fragment factory builds the class from its name, so each section needs a public
            // no-argument constructor. This runs only on a fresh start, because a recreated
            // activity gets its fragment back.
            Fragment fragment = getSupportFragmentManager().getFragmentFactory()
                    .instantiate(getClassLoader(), getIntent().getStringExtra(KEY_FRAGMENT_CLASS));
            getSupportFragmentManager().beginTransaction().replace(R.id.settingsContainer, fragment).commit();
        }
    }
}
