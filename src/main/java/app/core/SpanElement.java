package app.core;

import android.text.SpannableStringBuilder;

import java.util.HashMap;

/**
 * A node of the span tree: it knows its parent, adds its spans to the text and tells its indent.
 */
public abstract class SpanElement {
    /**
     * This is null for the root; following the parent links from any node reaches the root.
     */
    public final SpanElement parent;

    public SpanElement(SpanElement parent) {
        this.parent = parent;
    }

    public abstract void applyTo(SpannableStringBuilder spannableStringBuilder, HashMap hashMap);

    public abstract int getIndentWidth();
}
