/*
 * Reacts to tab selections on the main screen: it asks the activity's ad controller for an ad when
 * the ad policy allows, and reads and clears the activity's firstLaunch flag.
 */
package app.core;

import com.cylenex.autosync.app.MainActivity;
import com.google.android.material.tabs.TabLayout;

/** Shows an interstitial ad on a tab switch, except for the first one. */
public final class TabSelectionListener implements TabLayout.OnTabSelectedListener {
    private final MainActivity activity;

    public TabSelectionListener(MainActivity activity, int unused) {
        this.activity = activity;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        if (activity.getAdPolicy().allowsAds() && !activity.firstLaunch) {
            activity.adController.showAd(activity);
        }
        // The flag is cleared on every selection, so only the first selection after it was set
        // skips the ad.
        activity.firstLaunch = false;
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
