/*
 * Picks one view-utilities implementation at class load and routes the static layout-bounds and
 * layer-type helpers through it. It also defines a shared Float view property.
 */
package app.core;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;

public abstract class ViewPropertiesHelper {
    public static ViewUtilsBase sdkImpl;
    static {
        // API 29 and above get ViewUtilsApi29 and older versions get ViewUtilsBase; both
        // constructors receive 29.
        if (Build.VERSION.SDK_INT >= 29)
            sdkImpl = new ViewUtilsApi29(29);
        else
            sdkImpl = new ViewUtilsBase(29);
    }

    public static final ViewProperty translationAlphaProperty = new ViewProperty(11, Float.class, "translationAlpha");

    static {
        new ViewProperty(12, Rect.class, "clipBounds");
    }


    public static void setLeftTopRightBottom(View v, int left, int top, int right, int
            bottom) {
        sdkImpl.setLeftTopRightBottom(v, left, top, right, bottom);
    }

    public static void setLayerType(View view, int layerType) {
        sdkImpl.setLayerType(view, layerType);
    }
}
