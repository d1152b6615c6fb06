/*
 * Holds the views of the tabbed main screen as one view binding. Callers reach the toolbar, the
 * tab strip, the page pager and the three floating buttons through final fields instead of looking
 * each one up by id, and getRoot returns the outer layout.
 */
package app.core;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.tabs.TabLayout;

/** The views of main_activity_with_tabs. */
public final class TabsLayoutViews implements ViewBinding {
    public final LinearLayout root;
    public final ExtendedFloatingActionButton fabAddFolderPair;
    public final ExtendedFloatingActionButton fabCancelSync;
    public final ExtendedFloatingActionButton fabSync;
    public final ViewPager2 fragmentPager;
    public final LinearLayout rootLayout;
    public final TabLayout tabLayout;
    public final MaterialToolbar toolbar;

    /**
     * Takes each view as it was already found. No lookup or null check happens here, so the caller
     * must pass the views of the inflated layout.
     */
    public TabsLayoutViews(LinearLayout root, ExtendedFloatingActionButton fabAddFolderPair,
            ExtendedFloatingActionButton fabCancelSync, ExtendedFloatingActionButton fabSync,
            ViewPager2 fragmentPager, LinearLayout rootLayout, TabLayout tabLayout, MaterialToolbar toolbar) {
        this.root = root;
        this.fabAddFolderPair = fabAddFolderPair;
        this.fabCancelSync = fabCancelSync;
        this.fabSync = fabSync;
        this.fragmentPager = fragmentPager;
        this.rootLayout = rootLayout;
        this.tabLayout = tabLayout;
        this.toolbar = toolbar;
    }

    @Override
    public View getRoot() {
        // ViewBinding callers take this as the binding's top-level view.
        return root;
    }
}
