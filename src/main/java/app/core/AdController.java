package app.core;

import android.app.Activity;

/**
 * Shows interstitial ads on page switches. The ads themselves are not wired in yet, so nothing is
 * shown.
 */
public final class AdController {
    public void showAd(Activity activity) {
    }
}
