/*
 * Holds a View as a NodeMarker, with no behavior of its own.
 */
package app.core;

import android.view.View;

public final class ViewWrapper implements NodeMarker {
    public final View view;

    public ViewWrapper(View view) {
        this.view = view;
    }
}
