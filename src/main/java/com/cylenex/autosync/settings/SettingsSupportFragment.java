package com.cylenex.autosync.settings;

import android.os.Bundle;


/** Help and support: user guide and the unlock code. */
public final class SettingsSupportFragment extends SettingsBaseFragment {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }
}
