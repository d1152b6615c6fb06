package com.google.android.gms.ads.nativead;

/** Stand-in for the Mobile Ads SDK's native ad (not served by Maven Central). */
public abstract class NativeAd {
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    /**
     * The real ad also offers its assets, such as getHeadline.
     */
    public abstract void destroy();
}
