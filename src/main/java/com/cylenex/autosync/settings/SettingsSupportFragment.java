package com.cylenex.autosync.settings;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

/** Help and support: user guide and the unlock code. */
public final class SettingsSupportFragment extends PreferenceFragmentCompat {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }
}
