package com.google.android.ump;

/** Stand-in for the User Messaging Platform's consent state (not served by Maven Central). */
public interface ConsentInformation {
    /**
     * The real interface also has requestConsentInfoUpdate and getConsentStatus.
     */
    boolean canRequestAds();
}
