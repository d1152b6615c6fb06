/*
 * Serves as both a preference click listener and an activity-result callback for the sync settings
 * screen. The mode value chooses what it does. On a click, mode 2 opens the battery-optimization
 * info URL with ACTION_VIEW, and any other mode opens ExcludePatternsActivity. On a result, mode 4
 * saves the returned Wi-Fi selection as the allowlist and any other mode saves it as the denylist,
 * then notifies settings listeners.
 */
package app.core;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.activity.result.ActivityResult;
import androidx.preference.Preference;

import com.cylenex.autosync.settings.ExcludePatternsActivity;
import com.cylenex.autosync.settings.SettingsSyncFragment;
import com.cylenex.drivesync.R;

import java.util.ArrayList;

public final class WifiListPreferenceHandler implements Preference.OnPreferenceClickListener, ResultCallback {

    /**
     * Fixed per instance; the same value drives both onPreferenceClick and onResult.
     */
    public final int mode;
    public final SettingsSyncFragment fragment;

    public WifiListPreferenceHandler(SettingsSyncFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        switch (mode) {
            case 2: {
                Activity activity = fragment.requireActivity();
                String uri = fragment.getString(R.string.battery_optimization_info_url);
                uri.getClass();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                // startActivity throws when no app can handle the URI, so the failure is logged
                // and the click still counts as handled.
                try {
                    activity.startActivity(intent);
                } catch (Exception e) {
                    Logger.error("Can't open {}", uri, e);
                }
                // Returning true tells the preference framework that the click was handled.
                return true;
            }
            default: {
                fragment.startActivity(new Intent(fragment.requireActivity(), ExcludePatternsActivity.class));
                return true;
            }
        }
    }

    @Override
    public void onResult(Object o) {
        switch (mode) {
            case 4: {
                ActivityResult result = (ActivityResult) o;
                result.getClass();
                // Any result other than RESULT_OK, such as the user backing out, leaves the saved
                // list unchanged.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    // Starts empty, so a missing intent or a missing extra saves an empty list
                    // rather than failing.
                    String[] selected = new String[0];
                    if (data != null) {
                        String[] array = data.getStringArrayExtra("com.cylenex.selectedWifis");
                        if (array != null)
                            selected = array;
                    }

                    AppSettings settings = fragment.getSyncSettings();
                    ArrayList<String> names = new ArrayList<>(selected.length);
                    for (String s : selected) {
                        // Examples: My Wifi becomes "My Wifi", while Joe"s,Net, which already
                        // holds a double quote, becomes 'Joe"s,Net'. A name that contains both
                        // quote kinds is stored bare.
                        if (s.contains(" ") || s.contains(",")) {
                            // places individual string in "" or '' quotes, if doesn't contain it
                            if (!s.contains("\"")) names.add("\"" + s + "\"");
                            else if (!s.contains("'")) names.add("\'" + s + "\'");
                            else names.add(s);
                        } else
                            names.add(s);
                    }

                    // All names are stored as one comma-space separated string under the allowlist
                    // key; apply writes to disk asynchronously.
                    settings.prefs.edit().putString("PREF_AUTOSYNC_WIFI_ALLOWLIST", TextUtils.join(", ", names)).apply();

                    // apply has already updated the in-memory preferences, so readers notified
                    // here see the new list.
                    SettingsNotifier.settingsChanged();
                }
                return;
            }
            // Same steps as mode 4, except that the result is stored under the denylist key.
            default: {
                ActivityResult result = (ActivityResult) o;
                result.getClass();
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    String[] selected = new String[0];
                    if (data != null) {
                        String[] array = data.getStringArrayExtra("com.cylenex.selectedWifis");
                        if (array != null)
                            selected = array;
                    }

                    AppSettings settings = fragment.getSyncSettings();
                    ArrayList<String> names = new ArrayList<>(selected.length);
                    for (String s : selected) {
                        if (s.contains(" ") || s.contains(",")) {
                            // places individual string in "" or '' quotes, if doesn't contain it
                            if (!s.contains("\"")) names.add("\"" + s + "\"");
                            else if (!s.contains("'")) names.add("\'" + s + "\'");
                            else names.add(s);
                        } else
                            names.add(s);
                    }

                    settings.prefs.edit().putString("PREF_AUTOSYNC_WIFI_DENYLIST", TextUtils.join(", ", names)).apply();

                    SettingsNotifier.settingsChanged();
                }
                return;
            }
        }
    }
}
