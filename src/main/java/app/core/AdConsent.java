package app.core;

import com.google.android.ump.ConsentInformation;

/**
 * The user's ad consent from the User Messaging Platform. It stays null in this build (the
 * platform isn't served here), and ads are then requested non-personalised.
 */
public final class AdConsent {
    /**
     * A null value means ads are requested non-personalised.
     */
    public static ConsentInformation consentInformation;

    private AdConsent() {
    }
}
