package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Mobile Ads SDK's native ad loader (not served by Maven Central): there is no ad
 * server, so a load is only noted in {@link #requests} and no ad arrives by itself.
 */
public final class AdLoader {
    public static final List<AdLoader> requests = new ArrayList<>();

    public final String adUnitId;
    public final NativeAd.OnNativeAdLoadedListener nativeAdListener;
    public AdRequest request;

    private AdLoader(String adUnitId, NativeAd.OnNativeAdLoadedListener nativeAdListener) {
        this.adUnitId = adUnitId;
        this.nativeAdListener = nativeAdListener;
    }

    public void loadAd(AdRequest request) {
        this.request = request;
        requests.add(this);
    }

    public static final class Builder {
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener nativeAdListener;

        /**
         * The context is dropped here; the real builder keeps it to load ads.
         */
        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            this.nativeAdListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(adUnitId, nativeAdListener);
        }
    }
}
