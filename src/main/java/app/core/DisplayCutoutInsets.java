/*
 * Insets implementation that adds display-cutout support on top of InsetsImplConsumable, reading
 * the cutout from the wrapped platform insets. One constructor wraps platform insets and the other
 * copies another instance.
 */
package app.core;

import android.graphics.Rect;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import androidx.core.view.DisplayCutoutCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.Objects;

public class DisplayCutoutInsets extends InsetsImplConsumable {
    public DisplayCutoutInsets(WindowInsetsCompat caller, WindowInsets src) {
        super(caller, src);
    }

    public DisplayCutoutInsets(WindowInsetsCompat caller, DisplayCutoutInsets src) {
        super(caller, src);
    }

    @Override
    public WindowInsetsCompat consumeCutout() {
        // consumeDisplayCutout returns new platform insets without the cutout, which are wrapped
        // with no view attached.
        return WindowInsetsCompat.toWindowInsetsCompat(this.platformInsets.consumeDisplayCutout(), null);
    }

    @Override
    public DisplayCutoutCompat getDisplayCutout() {
        DisplayCutout cutout = this.platformInsets.getDisplayCutout();
        // Copies the four safe insets into a Rect and keeps the bounding rects; returns null when
        // the display has no cutout.
        return cutout == null ? null : new DisplayCutoutCompat(new Rect(cutout.getSafeInsetLeft(), cutout.getSafeInsetTop(), cutout.getSafeInsetRight(), cutout.getSafeInsetBottom()), cutout.getBoundingRects());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DisplayCutoutInsets)) return false;
        InsetsImplBase that = (DisplayCutoutInsets) o;
        // Equal only when the platform insets, root insets and layout state all match.
        return Objects.equals(this.platformInsets, that.platformInsets)
                && Objects.equals(this.rootInsets, that.rootInsets)
                && InsetsImplBase.sameState(this.layoutState, that.layoutState);
    }

    @Override
    public int hashCode() {
        // Hashes only the platform insets; this stays consistent with equals, because objects that
        // are equal always share equal platform insets.
        return this.platformInsets.hashCode();
    }
}
