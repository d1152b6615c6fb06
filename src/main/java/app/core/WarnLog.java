/*
 * One object serves both as the main screen's TabLayoutMediator naming strategy and as a window
 * insets listener. Two static helpers are included: one passes a warning to Logger, the other
 * throws Kotlin's NoWhenBranchMatchedException.
 */
package app.core;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.cylenex.drivesync.R;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

/**
 * 28 names the main screen's tabs; 29 keeps the page content clear of the system bars.
 */
public final class WarnLog implements TabLayoutMediator.TabConfigurationStrategy, OnApplyWindowInsetsListener {
    /**
     * Indexed by pager position, so these titles must stay in page order; a position of four or
     * more throws ArrayIndexOutOfBoundsException.
     */
    private static final int[] TAB_TITLES = {
            R.string.label_status, R.string.label_activity, R.string.label_synced_folders, R.string.label_upgrade};

    /**
     * The argument is ignored.
     */
    public WarnLog(int unused) {
    }

    @Override
    public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
        tab.setText(TAB_TITLES[position]);
    }

    @NonNull
    @Override
    public WindowInsetsCompat onApplyWindowInsets(@NonNull View view, @NonNull WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        // Only the left and right bar insets become padding; top and bottom padding are set to
        // zero.
        view.setPadding(bars.left, 0, bars.right, 0);
        // The insets are returned as received, not consumed.
        return insets;
    }

    public static void warn(String message) {
        Logger.warn(message);
    }

    public static void noWhenBranchMatched() {
        throw new kotlin.NoWhenBranchMatchedException();
    }
}
