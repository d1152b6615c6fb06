package app.core;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * List helpers, as Kotlin's standard library provides them.
 */
public final class ListUtils {
    private ListUtils() {
    }

    public static <T> List<T> take(int count, Iterable<T> items) {
        return CollectionsKt.take(items, count);
    }
}
