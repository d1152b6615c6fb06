package com.cylenex.autosync.applock;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import androidx.activity.OnBackPressedCallback;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import com.cylenex.autosync.app.BaseActivity;
import com.cylenex.drivesync.R;

import app.core.AppLockInputListener;
import app.core.AppSettings;
import app.core.PreferenceUtils;

/**
 * Asks for the app lock's PIN or password, or for biometrics where the device has them, before
 * the app shows again.
 */
public final class AppLockActivity extends BaseActivity {
    public static final int LOCK_PIN = 1;
    public static final int LOCK_PASSWORD = 2;
    /** How long the app may stay in the background before it locks. */
    public static final long LOCK_AFTER_MS = 30000L;

    /** LOCK_PIN or LOCK_PASSWORD, from PREF_APP_LOCK_MODE. */
    public static int lockMode;
    /** When the lock last showed; the app is locked while no unlock came after it. */
    private static long lockedAt;

    private EditText passwordInput;
    private View wrongPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_lock_activity);
        SharedPreferences prefs = AppSettings.getInstance().prefs;
        // PIN when no mode was saved.
        lockMode = prefs.getInt("PREF_APP_LOCK_MODE", LOCK_PIN);
        passwordInput = findViewById(R.id.passwordInput);
        wrongPassword = findViewById(R.id.wrongPassword);
        passwordInput.setHint(lockMode == LOCK_PIN ? R.string.hint_enter_pin : R.string.hint_enter_password);
        // Number pad for a PIN, text keyboard for a password; both hide what is typed.
        passwordInput.setInputType(lockMode == LOCK_PIN
                ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD
                : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        AppLockInputListener listener = new AppLockInputListener(this);
        passwordInput.addTextChangedListener(listener);
        passwordInput.setOnEditorActionListener(listener);
        findViewById(R.id.unlock).setOnClickListener(v -> listener.onPasswordSubmitted());
        // leaving the lock leaves the app
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Closes this screen and those under it, so back cannot reveal the locked screen.
                finishAffinity();
            }
        });
        // Weak biometrics are enough; the prompt shows on top of the PIN or password field, which
        // stays usable.
        if (BiometricManager.from(this).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK)
                == BiometricManager.BIOMETRIC_SUCCESS) {
            new BiometricPrompt(this, ContextCompat.getMainExecutor(this), listener).authenticate(
                    new BiometricPrompt.PromptInfo.Builder().setTitle(getString(R.string.app_name))
                            .setNegativeButtonText(getString(R.string.label_cancel)).build());
        }
    }

    /** Unlocks when the input is the secret; shows it as wrong once it is as long and differs. */
    public void checkPassword() {
        String secret = AppSettings.getInstance().prefs.getString("PREF_APP_LOCK_SECRET", "");
        String input = passwordInput.getText().toString();
        if (input.equals(secret)) {
            // lockIfNeeded and onPaused compare this time with lockedAt.
            PreferenceUtils.lastUnlockTime = System.currentTimeMillis();
            setResult(Activity.RESULT_OK);
            finish();
            return;
        }
        // Shows the wrong mark only once enough is typed, e.g. for a 4-digit PIN "12" shows
        // nothing and "1235" shows it.
        wrongPassword.setVisibility(input.length() >= secret.length() ? View.VISIBLE : View.GONE);
    }

    /** Shows the lock over the activity that resumes, when the lock is on and the app was away. */
    public static void lockIfNeeded(Activity activity) {
        SharedPreferences prefs = AppSettings.getInstance().prefs;
        // Locks only outside the lock screen, with the lock on and a secret set, no lock pending
        // (last unlock at or after lockedAt), and more than 30 s since last use.
        if (!(activity instanceof AppLockActivity) && prefs.getBoolean("PREF_SECURITY_ENABLED", false)
                && !prefs.getString("PREF_APP_LOCK_SECRET", "").isEmpty()
                && PreferenceUtils.lastUnlockTime >= lockedAt
                && System.currentTimeMillis() - PreferenceUtils.lastUnlockTime > LOCK_AFTER_MS) {
            // lockedAt past lastUnlockTime marks a lock as pending, so screens resuming meanwhile
            // do not open a second one.
            lockedAt = System.currentTimeMillis();
            activity.startActivity(new Intent(activity, AppLockActivity.class));
        }
    }

    /** While unlocked, the app counts as used until one of its screens pauses. */
    public static void onPaused(Activity activity) {
        // While a lock is pending, a pause does not count as use.
        if (!(activity instanceof AppLockActivity) && PreferenceUtils.lastUnlockTime >= lockedAt) {
            PreferenceUtils.lastUnlockTime = System.currentTimeMillis();
        }
    }
}
