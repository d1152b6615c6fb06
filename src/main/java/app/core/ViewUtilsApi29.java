package app.core;

import android.view.View;

/** From API 29 the frame is set in one call, as androidx.transition's (package-private) ViewUtilsApi29 does. */
public class ViewUtilsApi29 extends ViewUtilsBase {
    public ViewUtilsApi29(int minSdk) {
        super(minSdk);
    }

    @Override
    public void setLeftTopRightBottom(View v, int left, int top, int right, int bottom) {
        // A single call sets all four edges, instead of setting left, top, right and bottom one by
        // one.
        v.setLeftTopRightBottom(left, top, right, bottom);
    }
}
