/*
 * Builds the global sync settings and hands battery optimization and the exclusion list to
 * WifiListPreferenceHandler instances. The allowlist and denylist entries launch
 * WifiSelectorActivity with the current list and a denylist flag, and each picker's result returns
 * to its own handler. While resumed, the fragment refreshes the two list summaries and reports
 * changes to the preferences on this screen through SettingsNotifier.
 */
package com.cylenex.autosync.settings;

import android.content.Intent;
import android.content.SharedPreferences;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.cylenex.autosync.app.WifiSelectorActivity;
import com.cylenex.drivesync.R;

import app.core.SettingsNotifier;
import app.core.WifiListPreferenceHandler;

/** Global sync settings: autosync conditions and schedule, size limits, transfers and retries. */
public final class SettingsSyncFragment extends SettingsBaseFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener {
    private ActivityResultLauncher<Intent> allowlistPicker;
    private ActivityResultLauncher<Intent> denylistPicker;

    @Override
    public void onCreatePreferences() {
        addPreferencesFromResource(R.xml.preferences_sync);
        // registerForActivityResult only works before the fragment reaches STARTED. Registering
        // here, during preference creation, is in time; registering from a click or from onResume
        // would throw.
        allowlistPicker = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new WifiListPreferenceHandler(this, 4)::onResult);
        denylistPicker = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new WifiListPreferenceHandler(this, 5)::onResult);
        // Each entry passes its own launcher, so results land in the handler for that list.
        onClick("PREF_AUTOSYNC_WIFI_ALLOWLIST", preference -> pickWifis(allowlistPicker,
                getSyncSettings().getWifiAllowlist(), false));
        onClick("PREF_AUTOSYNC_WIFI_DENYLIST", preference -> pickWifis(denylistPicker,
                getSyncSettings().getWifiDenylist(), true));
        onClick("batteryOptimization", new WifiListPreferenceHandler(this, 2));
        onClick("excludePatterns", new WifiListPreferenceHandler(this, 3));
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        // The summaries are read again on every resume, so a list saved while the picker was open
        // shows on return; an unset list shows an empty summary.
        findPreference("PREF_AUTOSYNC_WIFI_ALLOWLIST").setSummary(
                getSyncSettings().prefs.getString("PREF_AUTOSYNC_WIFI_ALLOWLIST", ""));
        findPreference("PREF_AUTOSYNC_WIFI_DENYLIST").setSummary(
                getSyncSettings().prefs.getString("PREF_AUTOSYNC_WIFI_DENYLIST", ""));
    }

    @Override
    public void onPause() {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    /** The schedule follows the interval, days, hours and conditions set here (not what the scheduler writes). */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // The key is null when the preferences are cleared. Only keys that have a preference on
        // this screen count, so values written elsewhere cause no notification.
        if (key != null && findPreference(key) != null) {
            SettingsNotifier.settingsChanged();
        }
    }

    private boolean pickWifis(ActivityResultLauncher<Intent> picker, String[] selected, boolean denylist) {
        // The picker gets the current selection plus a flag that says whether it is editing the
        // denylist.
        picker.launch(new Intent(requireContext(), WifiSelectorActivity.class)
                .putExtra("com.cylenex.selectedWifis", selected)
                .putExtra("com.cylenex.denylistMode", denylist));
        return true;
    }
}
