/*
 * Lets two View values be animated through Android's Property interface, with the getter and
 * setter chosen by kind.
 */
package app.core;

import android.graphics.Rect;
import android.util.Property;
import android.view.View;

/** View properties of ViewPropertiesHelper by kind: 11 the transition alpha, 12 the clip bounds. */
public final class ViewProperty extends Property<View, Object> {
    public final int kind;

    @SuppressWarnings({"rawtypes", "unchecked"})
    public ViewProperty(int kind, Class type, String name) {
        super(type, name);
        this.kind = kind;
    }

    @Override
    public Object get(View view) {
        if (kind == 11)
            return view.getTransitionAlpha();
        // Any kind other than 11 falls back to the clip bounds.
        return view.getClipBounds();
    }

    @Override
    public void set(View view, Object value) {
        // Values arrive boxed: a Float for kind 11, and a Rect or null for the clip bounds.
        if (kind == 11)
            view.setTransitionAlpha((Float) value);
        else
            view.setClipBounds((Rect) value);
    }
}
