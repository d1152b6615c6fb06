package com.cylenex.autosync.settings;

import android.content.Context;

import androidx.preference.PreferenceFragmentCompat;

/** The base of the settings pages. */
public abstract class SettingsBaseFragment extends PreferenceFragmentCompat {
    /** The context the page is attached to. */
    public final Context h() {
        return requireContext();
    }
}
