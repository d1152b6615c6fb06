package com.google.android.gms.ads.interstitial;

/** Stand-in for the Mobile Ads SDK's load callback. */
public abstract class InterstitialAdLoadCallback {
    /**
     * The real callback also has onAdFailedToLoad.
     */
    public void onAdLoaded(InterstitialAd interstitialAd) {
    }
}
