/*
 * Builds the support section: the user guide entry opens the guide URL from resources in a viewer,
 * and the unlock-code entry gets a MultiTaskHandler.
 */
package com.cylenex.autosync.settings;

import android.content.Intent;
import android.net.Uri;

import androidx.preference.Preference;

import com.cylenex.drivesync.R;

import app.core.Logger;
import app.core.MultiTaskHandler;

/** Help and support: user guide and the unlock code. */
public final class SettingsSupportFragment extends SettingsBaseFragment {
    @Override
    public void onCreatePreferences() {
        addPreferencesFromResource(R.xml.preferences_support);
        onClick("userGuide", preference -> {
            String url = getString(R.string.user_guide_url);
            // When no app can open the URL, startActivity throws; the catch logs the URL and the
            // click still counts as handled.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
                Logger.error("Can't open {}", url, e);
            }
            return true;
        });
        Preference unlockCode = findPreference("PREF_UNLOCK_CODE");
        // The handler receives the preference itself, along with this fragment.
        unlockCode.setOnPreferenceClickListener(new MultiTaskHandler(2, this, unlockCode));
    }
}
