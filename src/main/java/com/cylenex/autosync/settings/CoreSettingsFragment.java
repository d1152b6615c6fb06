/*
 * Builds the top settings screen from preferences_core. Three entries get
 * SettingsPreferenceClickListener handlers, four open their section in SettingsSectionActivity
 * through linkSection, and the language list is filled at runtime. While resumed, the fragment
 * listens to the shared preferences: a PREF_UI_THEME change applies the theme at once, and a
 * PREF_LANGUAGE change relaunches the app. Registering in onResume and unregistering in onPause
 * ties the listener to the time the screen is shown.
 */
package com.cylenex.autosync.settings;

import android.content.SharedPreferences;

import androidx.preference.ListPreference;

import com.cylenex.autosync.app.AppHelper;
import com.cylenex.drivesync.R;

import java.util.ArrayList;
import java.util.Locale;

import app.core.BackupSettingsFragment;
import app.core.LanguageUtils;
import app.core.SettingsPreferenceClickListener;

/** The settings hub: the sections, accounts, SD card, notifications, theme and language. */
public final class CoreSettingsFragment extends SettingsBaseFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public void onCreatePreferences() {
        addPreferencesFromResource(R.xml.preferences_core);
        onClick("accounts", new SettingsPreferenceClickListener(this, 0));
        onClick("sdCard", new SettingsPreferenceClickListener(this, 1));
        onClick("notifications", new SettingsPreferenceClickListener(this, 2));
        linkSection("sync", R.string.title_sync_settings, SettingsSyncFragment.class);
        linkSection("security", R.string.title_security, SettingsSecurityFragment.class);
        linkSection("backup", R.string.title_backup, BackupSettingsFragment.class);
        linkSection("help", R.string.title_support, SettingsSupportFragment.class);

        // "" follows the system language
        ArrayList<String> codes = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        codes.add("");
        names.add(getString(R.string.label_system_default));
        // Both lists grow in the same step, so names[i] always labels codes[i]. For example, "de"
        // is shown as its display name in the device's current locale.
        for (Object code : LanguageUtils.getSupportedLanguages(requireContext())) {
            codes.add((String) code);
            names.add(Locale.forLanguageTag((String) code).getDisplayName());
        }
        // The entries and values arrays must have the same length and order; the ListPreference
        // stores the chosen value under PREF_LANGUAGE.
        ListPreference language = findPreference("PREF_LANGUAGE");
        language.setEntries(names.toArray(new String[0]));
        language.setEntryValues(codes.toArray(new String[0]));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Changes written while the screen is paused are not seen here, because the listener
        // exists only between onResume and onPause.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        // The listener is removed before super.onPause, so no callback arrives once the fragment
        // is pausing.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if ("PREF_UI_THEME".equals(key)) {
            AppHelper.applyUiTheme();
        } else if ("PREF_LANGUAGE".equals(key)) {
            // every screen takes the language when it is created
            AppHelper.relaunchApp();
        }
    }
}
