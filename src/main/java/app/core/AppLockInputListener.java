package app.core;

import androidx.biometric.BiometricPrompt;

import com.cylenex.autosync.applock.AppLockActivity;

public final class AppLockInputListener extends HtmlTextHelper {
    public final AppLockActivity activity;

    public AppLockInputListener(AppLockActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPasswordChanged(CharSequence s) {
        s.getClass();
        int lockMode = AppLockActivity.lockMode;
        activity.showPasswordInput();
    }

    @Override
    public final void onPasswordSubmitted() {
        int lockMode = AppLockActivity.lockMode;
        activity.showPasswordInput();
    }

    @Override
    public final void onAuthenticated(BiometricPrompt.AuthenticationResult auth) {
        auth.getClass();
        PreferenceUtils.lastUnlockTime = System.currentTimeMillis();
        // Result code -1 is Activity.RESULT_OK for the caller.
        activity.setResult(-1);
        activity.finish();
    }
}
