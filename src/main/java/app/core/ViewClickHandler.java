package app.core;

import android.view.View;

/** A binding that handles the taps on its views. */
public interface ViewClickHandler {
    void onViewClick(View view);
}
