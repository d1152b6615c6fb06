package app.core;

import android.app.Activity;

/**
 * Shows interstitial ads on page switches, and keeps one loaded for the next switch. Callers ask
 * only for users whom ads are for (AutomationState.allowsAds); InterstitialAds checks again.
 */
public final class AdController {
    public void showAd(Activity activity) {
        // Created lazily on the first page switch. There is no lock, so calls must come from one
        // thread.
        if (InterstitialAds.sInstance == null) {
            InterstitialAds.sInstance = new InterstitialAds(0);
        }
        InterstitialAds.sInstance.showAd(activity);
        InterstitialAds.sInstance.checkExpiry();
    }
}
