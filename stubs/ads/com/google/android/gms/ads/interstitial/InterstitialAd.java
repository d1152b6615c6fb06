package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Mobile Ads SDK's interstitial (not served by Maven Central): there is no ad
 * server, so a load is only noted in {@link #requests} and no ad ever arrives.
 */
public abstract class InterstitialAd {
    public static final List<AdRequest> requests = new ArrayList<>();

    /**
     * The callback is never called; the real load reports success or failure to it.
     */
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        requests.add(request);
    }

    public abstract void show(Activity activity);
}
