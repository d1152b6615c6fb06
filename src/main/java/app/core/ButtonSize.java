package app.core;

import android.view.ViewGroup;

/** The size and horizontal padding a button takes in one of its states. */
public interface ButtonSize {
    int getWidth();

    int getHeight();

    /**
     * Start and end follow the layout direction, not left and right.
     */
    int getPaddingStart();

    int getPaddingEnd();

    ViewGroup.LayoutParams getLayoutParams();
}
