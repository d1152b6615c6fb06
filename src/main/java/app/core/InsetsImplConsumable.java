package app.core;

import android.view.WindowInsets;

import androidx.core.view.DisplayCutoutCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * Insets implementation from API 21 (androidx.core's WindowInsetsCompat.Impl21 is package-private):
 * no display cutout to consume or report.
 */
public class InsetsImplConsumable extends InsetsImplBase {
    public InsetsImplConsumable(WindowInsetsCompat host, WindowInsets insets) {
        super(host, insets);
    }

    public InsetsImplConsumable(WindowInsetsCompat host, InsetsImplConsumable other) {
        super(host, other);
    }

    public WindowInsetsCompat consumeCutout() {
        // With no cutout to remove, this wraps the same platform insets again, with no root view.
        return WindowInsetsCompat.toWindowInsetsCompat(platformInsets, null);
    }

    /**
     * Null means no cutout, so callers must handle null.
     */
    public DisplayCutoutCompat getDisplayCutout() {
        return null;
    }
}
