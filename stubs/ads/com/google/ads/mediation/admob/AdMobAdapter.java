package com.google.ads.mediation.admob;

/** Stand-in for the Mobile Ads SDK (not served by Maven Central): names the AdMob network's extras. */
public final class AdMobAdapter {
}
