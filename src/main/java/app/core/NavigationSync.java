/*
 * Keeps MainActivity's bottom navigation, toolbar title and app bar in step with the ViewPager2
 * page that is selected. Each page change logs a screen view and refreshes the activity's sync
 * event and button visibility. It then selects the matching navigation item, expands the app bar
 * and may show an ad.
 */
package app.core;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.navigation.NavigationBarView;
import com.cylenex.autosync.app.MainActivity;
import com.cylenex.drivesync.R;

public final class NavigationSync extends ViewPager2.OnPageChangeCallback {
    public final MainActivity activity;
    public final NavLayoutViews binding;
    public final ItemSelectedListener listener;
    public final NavigationBarView navigationBar;

    public NavigationSync(MainActivity activity, NavigationBarView navigationBar, NavLayoutViews binding, ItemSelectedListener listener) {
        this.activity = activity;
        this.navigationBar = navigationBar;
        this.binding = binding;
        this.listener = listener;
    }

    @Override
    public final void onPageSelected(int screenIndex) {
        Toolbar toolbar = (MaterialToolbar) binding.toolbar;
        MainActivity.logScreenView(activity);
        activity.updateSyncEventVisibility();
        activity.updateFabVisibility();
        // The item listener is removed while the item is selected from code and restored
        // afterwards, so setSelectedItemId does not call it back for a change the pager made.
        navigationBar.setOnItemSelectedListener(null);
        int titleId = R.string.app_name;
        // Page 0 selects overview, 1 activity, 2 synced folders and 3 more. Pages 0, 3 and any
        // other index keep the app name as title, and only pages 1 and 2 use the large title
        // style.
        if (screenIndex != 0) {
            if (screenIndex != 1) {
                if (screenIndex != 2) {
                    if (screenIndex == 3) {
                        navigationBar.setSelectedItemId(R.id.navigation_more);
                    }
                } else {
                    navigationBar.setSelectedItemId(R.id.navigation_folders);
                    titleId = R.string.label_synced_folders;
                }
            } else {
                navigationBar.setSelectedItemId(R.id.navigation_activity);
                titleId = R.string.label_activity;
            }
        } else {
            navigationBar.setSelectedItemId(R.id.navigation_overview);
        }
        activity.setTitle(titleId);
        if (screenIndex == 1 || screenIndex == 2) {
            toolbar.setTitleTextAppearance(activity, R.style.TextAppearance_MyTheme_TitleLarge);
        } else {
            toolbar.setTitleTextAppearance(activity, R.style.TextAppearance_MyTheme_AppTitle);
        }
        navigationBar.setOnItemSelectedListener(this.listener);
        ((AppBarLayout) binding.appBar).setExpanded(true, true);
        // firstLaunch is cleared after every page change, so the first page change never shows an
        // ad. Later ones show one only when the ad policy allows it.
        if (activity.getAdPolicy().allowsAds() && !activity.firstLaunch) {
            activity.adController.showAd(activity);
        }
        activity.firstLaunch = false;
    }
}
