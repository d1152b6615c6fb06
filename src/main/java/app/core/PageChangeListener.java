package app.core;

import androidx.viewpager2.widget.ViewPager2;

import com.cylenex.autosync.app.MainActivity;

/** Keeps the buttons, the history page and the analytics in step with the shown page. */
public final class PageChangeListener extends ViewPager2.OnPageChangeCallback {
    private final MainActivity activity;

    public PageChangeListener(MainActivity activity, int unused) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        // position isn't used; this also runs when the page is changed from code.
        MainActivity.logScreenView(activity);
        activity.updateSyncEventVisibility();
        activity.updateFabVisibility();
    }
}
