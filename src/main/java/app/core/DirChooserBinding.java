/*
 * Holds the folder chooser's views as final fields, each set once by the constructor, with the
 * coordinator layout serving as the root for the view-binding contract.
 */
package app.core;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.MaterialToolbar;

/** The views of the folder chooser (layout dir_chooser). */
public final class DirChooserBinding implements ViewBinding {
    public final CoordinatorLayout root;
    public final Spinner accountSpinner;
    public final FrameLayout accountSpinnerContainer;
    public final TextView currentDir;
    public final ListView dirListing;
    public final TextView errorText;
    public final Button select;
    public final MaterialToolbar toolbar;

    /**
     * Fields are assigned in parameter order without null checks, so the caller must have found
     * every view before constructing this.
     */
    public DirChooserBinding(CoordinatorLayout root, Spinner accountSpinner, FrameLayout accountSpinnerContainer,
            TextView currentDir, ListView dirListing, TextView errorText, Button select, MaterialToolbar toolbar) {
        this.root = root;
        this.accountSpinner = accountSpinner;
        this.accountSpinnerContainer = accountSpinnerContainer;
        this.currentDir = currentDir;
        this.dirListing = dirListing;
        this.errorText = errorText;
        this.select = select;
        this.toolbar = toolbar;
    }

    @Override
    public View getRoot() {
        // Returns the root given to the constructor, which is the view an activity or fragment
        // attaches.
        return root;
    }
}
