package app.core;

import android.view.View;

/**
 * View frame and layer setters of ViewPropertiesHelper before API 29 (androidx.transition's
 * ViewUtilsBase is package-private): the four edges are set one by one.
 */
public class ViewUtilsBase {
    public final int minSdk;

    public ViewUtilsBase(int minSdk) {
        this.minSdk = minSdk;
    }

    /**
     * Each edge has its own setter call, so the view passes through mixed frames until the last
     * one.
     */
    public void setLeftTopRightBottom(View v, int left, int top, int right, int bottom) {
        v.setLeft(left);
        v.setTop(top);
        v.setRight(right);
        v.setBottom(bottom);
    }

    public void setLayerType(View view, int layerType) {
        // No Paint is passed, so the layer uses the default paint.
        view.setLayerType(layerType, null);
    }
}
