/*
 * Handles clicks on settings preferences, choosing by the action code given at construction. Code
 * 0 runs SettingsActions.open with the fragment's activity. Code 1 starts SdCardAccessActivity.
 * Any other value opens the system notification settings for this app's package. Every branch
 * returns true, so the click is always reported as handled.
 */
package app.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import androidx.preference.Preference;

import com.cylenex.autosync.settings.CoreSettingsFragment;
import com.cylenex.autosync.settings.SdCardAccessActivity;

public final class SettingsPreferenceClickListener implements Preference.OnPreferenceClickListener {
    public final int action;
    public final CoreSettingsFragment fragment;

    public SettingsPreferenceClickListener(CoreSettingsFragment coreSettingsFragment, int i) {
        this.action = i;
        this.fragment = coreSettingsFragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        CoreSettingsFragment coreSettingsFragment = this.fragment;
        switch (this.action) {
            case 0:
                SettingsActions.open(coreSettingsFragment.requireActivity());
                return true;
            case 1:
                Activity g = coreSettingsFragment.requireActivity();
                Intent intent = new Intent(g, SdCardAccessActivity.class);
                coreSettingsFragment.startActivity(intent);
                return true;
            default:
                // NEW_TASK starts the settings screen as its own task; the package extra names
                // this app as the one whose notification settings to show.
                Intent intent2 = new Intent("android.settings.APP_NOTIFICATION_SETTINGS");
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                String packageName = coreSettingsFragment.requireContext().getPackageName();
                intent2.putExtra("android.provider.extra.APP_PACKAGE", packageName);
                // If no activity handles the intent, the failure is only logged, and the click
                // still counts as handled.
                try {
                    coreSettingsFragment.startActivity(intent2);
                } catch (ActivityNotFoundException e) {
                    Logger.error("Cannot open {}", intent2.getAction(), e);
                }
                return true;
        }
    }
}
