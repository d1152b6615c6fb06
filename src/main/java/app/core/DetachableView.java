package app.core;

import android.view.View;

/** A view that is taken out of its parent. */
public final class DetachableView {
    /**
     * Public and mutable, and null until it is assigned.
     */
    public View view;
}
