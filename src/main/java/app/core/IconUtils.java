package app.core;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/** Icons at the start of a text field. */
public final class IconUtils {
    private IconUtils() {
    }

    /** Puts the drawable at the start of the view, tinted with the colour unless it is 0. */
    public static void applyIconAndColor(TextView view, int iconRes, int color) {
        // mutate keeps the tint from changing other users of the same drawable.
        Drawable icon = ContextCompat.getDrawable(view.getContext(), iconRes).mutate();
        if (color != 0) {
            icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
        // Placed at the relative start, so right-to-left layouts put it on the right. Its bounds
        // are its intrinsic size.
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null);
    }
}
