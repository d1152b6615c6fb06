package com.cylenex.autosync.settings;

import android.content.Intent;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import app.core.AppSettings;

/** Base of the settings sections: builds the section's preferences and opens other sections. */
public abstract class SettingsBaseFragment extends PreferenceFragmentCompat {

    /**
     * Final, so every section builds in the no-argument form. rootKey is ignored, so a section
     * always loads its whole XML.
     */
    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        onCreatePreferences();
    }

    /** Adds the section's preferences and their listeners. */
    public abstract void onCreatePreferences();

    public AppSettings getSyncSettings() {
        return AppSettings.getInstance();
    }

    /** Clicking the preference with this key opens the section in its own screen. */
    protected void linkSection(String key, int titleRes, Class<? extends SettingsBaseFragment> section) {
        // The key must be in the loaded XML, or findPreference returns null and this throws.
        findPreference(key).setOnPreferenceClickListener(preference -> {
            // The section goes by class name and SettingsSectionActivity creates it by reflection,
            // so a section needs a public no-argument constructor.
            startActivity(new Intent(requireContext(), SettingsSectionActivity.class)
                    .putExtra(SettingsSectionActivity.KEY_TITLE_RES, titleRes)
                    .putExtra(SettingsSectionActivity.KEY_FRAGMENT_CLASS, section.getName()));
            return true;
        });
    }

    /** Clicking the preference with this key runs the listener. */
    protected void onClick(String key, Preference.OnPreferenceClickListener listener) {
        findPreference(key).setOnPreferenceClickListener(listener);
    }
}
