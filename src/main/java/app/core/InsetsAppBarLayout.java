package app.core;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.appbar.AppBarLayout;

/**
 * An AppBarLayout that keeps the last applied window insets where callers can see them, since
 * AppBarLayout's own copy is private.
 */
public class InsetsAppBarLayout extends AppBarLayout {
    /**
     * Null until assigned, and getTopInset then returns 0.
     */
    public WindowInsetsCompat lastInsets;

    public InsetsAppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The top system-window inset from lastInsets, 0 when there are none. */
    public int getTopInset() {
        // Only the system-window top inset is read here.
        return lastInsets != null ? lastInsets.getSystemWindowInsetTop() : 0;
    }
}
