/*
 * Manages the app lock. The PIN and password entries open askSecret's dialog, which stores the
 * mode and secret and then calls setSecurityEnabled; turning the lock off is handed to a
 * TaskDispatcher. The turnOffLock entry is visible exactly when PREF_SECURITY_ENABLED is set, both
 * at creation and after each setSecurityEnabled call.
 */
package com.cylenex.autosync.settings;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.cylenex.autosync.applock.AppLockActivity;
import com.cylenex.drivesync.R;

import app.core.PreferenceUtils;
import app.core.TaskDispatcher;

/** The app lock: turned on with a PIN or a password, or off. */
public final class SettingsSecurityFragment extends SettingsBaseFragment {
    @Override
    public void onCreatePreferences() {
        addPreferencesFromResource(R.xml.preferences_security);
        onClick("lockWithPin", preference -> askSecret(AppLockActivity.LOCK_PIN));
        onClick("lockWithPassword", preference -> askSecret(AppLockActivity.LOCK_PASSWORD));
        onClick("turnOffLock", new TaskDispatcher(this, 0));
        // With no stored flag the default is false, so the turn-off entry starts hidden.
        findPreference("turnOffLock").setVisible(getSyncSettings().prefs.getBoolean("PREF_SECURITY_ENABLED", false));
    }

    public void setSecurityEnabled(boolean enabled) {
        getSyncSettings().prefs.edit().putBoolean("PREF_SECURITY_ENABLED", enabled).apply();
        findPreference("turnOffLock").setVisible(enabled);
    }

    /**
     * Returns true at once so the click counts as handled; the secret arrives later, from the
     * dialog's OK button.
     */
    private boolean askSecret(int mode) {
        View view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_input_text, null);
        EditText input = view.findViewById(R.id.inputText);
        // The same layout serves both modes; only the hint and title differ, by whether mode is
        // LOCK_PIN.
        input.setHint(mode == AppLockActivity.LOCK_PIN ? R.string.hint_enter_pin : R.string.hint_enter_password);
        new AlertDialog.Builder(requireContext())
                .setTitle(mode == AppLockActivity.LOCK_PIN ? R.string.label_lock_with_pin : R.string.label_lock_with_password)
                .setView(view)
                .setPositiveButton(R.string.label_ok, (dialog, which) -> {
                    String secret = input.getText().toString();
                    // An empty secret closes the dialog without changing the lock or its flag.
                    if (secret.isEmpty()) return;
                    // Mode and secret are written in one edit, so they always change together.
                    getSyncSettings().prefs.edit().putInt("PREF_APP_LOCK_MODE", mode)
                            .putString("PREF_APP_LOCK_SECRET", secret).apply();
                    // the one who set the lock has just passed it
                    PreferenceUtils.lastUnlockTime = System.currentTimeMillis();
                    // The lock is enabled only after its secret is stored.
                    setSecurityEnabled(true);
                })
                .setNegativeButton(R.string.label_cancel, null)
                .show();
        return true;
    }
}
