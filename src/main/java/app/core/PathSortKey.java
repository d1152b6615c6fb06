package app.core;

import kotlin.jvm.functions.Function1;

/** Sorts paths so that a folder comes before everything inside it. */
public final class PathSortKey implements Function1<String, Comparable<?>> {
    /**
     * The int argument is ignored.
     */
    public PathSortKey(int unused) {
    }

    @Override
    public Comparable<?> invoke(String path) {
        // The sort key is the normalized path, so its ordering decides the sort.
        return PathJoiner.normalize(path);
    }
}
