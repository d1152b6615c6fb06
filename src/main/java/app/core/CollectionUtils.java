package app.core;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** List sorting, as Kotlin's sort() and sortWith() do it. */
public final class CollectionUtils {
    private CollectionUtils() {
    }

    public static <T extends Comparable<? super T>> void sort(List<T> list) {
        Collections.sort(list);
    }

    public static <T> void sortWith(List<T> list, Comparator<? super T> comparator) {
        Collections.sort(list, comparator);
    }
}
