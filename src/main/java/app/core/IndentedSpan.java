/*
 * A SpanElement that carries only an indent width. Applying it leaves the builder and map
 * untouched, and getIndentWidth returns the width given at construction.
 */
package app.core;

import android.text.SpannableStringBuilder;

import java.util.HashMap;

public final class IndentedSpan extends SpanElement {
    public final int indentWidth;

    public IndentedSpan(SpanElement parent, int i) {
        super(parent);
        this.indentWidth = i;
    }

    @Override
    public final void applyTo(SpannableStringBuilder spannableStringBuilder, HashMap hashMap) {
    }

    @Override
    public final int getIndentWidth() {
        return this.indentWidth;
    }
}
