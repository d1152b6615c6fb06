package app.core;

import android.app.Activity;
import android.graphics.Rect;

/** Works out the bounds of an activity's window. */
public interface WindowBoundsCalculator {
    /**
     * Returns a Rect for the given activity's window; how it is measured is up to the
     * implementation.
     */
    Rect getWindowBounds(Activity activity);
}
