/*
 * Static guards that throw when an index or a from/to range does not fit a list of the given size,
 * so callers fail before touching any element.
 */
package app.core;

/** Index checks of kotlin's AbstractList (internal in the library), with its exceptions. */
final class IndexChecks {
    private IndexChecks() {
    }

    static void checkIndex(int index, int size) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("index: " + index + ", size: " + size);
        }
    }

    static void checkRange(int fromIndex, int toIndex, int size) {
        // Bounds are checked before order. An exclusive toIndex equal to size passes, and so does
        // an empty range with fromIndex equal to toIndex. fromIndex -1 with toIndex -2 is both out
        // of bounds and reversed, and it gets IndexOutOfBoundsException.
        if (fromIndex < 0 || toIndex > size) {
            throw new IndexOutOfBoundsException("fromIndex: " + fromIndex + ", toIndex: " + toIndex + ", size: " + size);
        }
        if (fromIndex > toIndex) {
            throw new IllegalArgumentException("fromIndex: " + fromIndex + " > toIndex: " + toIndex);
        }
    }
}
