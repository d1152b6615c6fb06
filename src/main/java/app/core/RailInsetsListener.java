/*
 * Pads the navigation rail by the system bars' left, top and bottom insets. The right padding is
 * always zero.
 */
package app.core;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/** Keeps the navigation rail clear of the status and navigation bars. */
public final class RailInsetsListener implements OnApplyWindowInsetsListener {
    public RailInsetsListener(int unused) {
    }

    @NonNull
    @Override
    public WindowInsetsCompat onApplyWindowInsets(@NonNull View view, @NonNull WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(bars.left, bars.top, 0, bars.bottom);
        // The insets are returned unconsumed, so the rail's children still receive them.
        return insets;
    }
}
