/*
 * Checks that picking "dark" in the settings screen's theme list preference sets the process-wide
 * default night mode to MODE_NIGHT_YES.
 */
package com.cylenex.autosync.settings;

import static org.junit.Assert.assertEquals;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import com.cylenex.autosync.FreshProcess;
import com.cylenex.drivesync.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Alone in its class: the night mode outlives a test, and later apps would switch it back. */
@RunWith(RobolectricTestRunner.class)
public class ThemeSettingTest {
    @Before
    public void setUp() {
        // Starts from a reset process state, so nothing left by earlier tests decides the theme.
        FreshProcess.reset();
    }

    @Test
    public void theThemeSwitchesWhenChosen() {
        SettingsActivity hub = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The preference screen is found through the fragment held in R.id.settingsContainer once
        // setup() has run the activity's lifecycle.
        PreferenceFragmentCompat core = (PreferenceFragmentCompat)
                hub.getSupportFragmentManager().findFragmentById(R.id.settingsContainer);
        ((ListPreference) core.findPreference("PREF_UI_THEME")).setValue("dark");
        // Setting the value is enough for the check, so the mode must change as the value is set,
        // with no extra lifecycle step.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }
}
