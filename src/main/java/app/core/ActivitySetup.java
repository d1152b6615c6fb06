package app.core;

import android.app.Activity;

/** Set-up that the main screen runs once its layout is in place. */
public final class ActivitySetup {
    private ActivitySetup() {
    }

    /**
     * Has no steps, so calling it leaves the activity unchanged.
     */
    public static void apply(Activity activity) {
    }
}
