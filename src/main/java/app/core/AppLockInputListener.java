/*
 * Forwards password edits and submissions from the lock screen to the activity's password check. A
 * successful biometric authentication records the unlock time in PreferenceUtils and closes the
 * activity with RESULT_OK.
 */
package app.core;

import android.app.Activity;

import androidx.biometric.BiometricPrompt;

import com.cylenex.autosync.applock.AppLockActivity;

public final class AppLockInputListener extends HtmlTextHelper {
    public final AppLockActivity activity;

    public AppLockInputListener(AppLockActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPasswordChanged(CharSequence s) {
        // getClass() here only throws NullPointerException for a null argument; the text itself is
        // not passed to checkPassword.
        s.getClass();
        activity.checkPassword();
    }

    @Override
    public final void onPasswordSubmitted() {
        activity.checkPassword();
    }

    @Override
    public final void onAuthenticated(BiometricPrompt.AuthenticationResult auth) {
        auth.getClass();
        PreferenceUtils.lastUnlockTime = System.currentTimeMillis();
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
