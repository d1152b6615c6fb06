package app.core;

import android.view.View;

/** The views of main_activity_with_bottom_nav, filled in by the activity. */
public final class NavLayoutViews {
    /**
     * Every field is null until the activity fills it.
     */
    public View appBar;
    public View bottomNav;
    public View bottomNavDivider;
    public View fabAddFolderPair;
    public View fabCancelSync;
    public View fabSync;
    public View navRail;
    public View tabsContent;
    public View toolbar;

    public NavLayoutViews(int unused) {
    }
}
