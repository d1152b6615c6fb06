package app.core;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.functions.Function1;

/** Orders items by the key a selector gives them, as Kotlin's compareBy does. */
public final class ComparatorWrapper<T> implements Comparator<T> {
    private final Function1<T, Comparable<?>> selector;

    public ComparatorWrapper(Function1<T, Comparable<?>> selector, int unused) {
        this.selector = selector;
    }

    @Override
    public int compare(T first, T second) {
        // compareValues orders a null key before every non-null key, so the selector may return
        // null.
        return ComparisonsKt.compareValues(selector.invoke(first), selector.invoke(second));
    }
}
