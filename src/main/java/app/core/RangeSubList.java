/*
 * Read-only view over the range [fromIndex, toIndex) of another Kotlin AbstractList; each index is
 * shifted by a fixed offset, and nothing is copied.
 */
package app.core;

import java.util.List;

public final class RangeSubList extends kotlin.collections.AbstractList {
    public final int size;
    public final int offset;
    public final kotlin.collections.AbstractList list;

    public RangeSubList(kotlin.collections.AbstractList list, int fromIndex, int toIndex) {
        super();
        this.list = list;
        this.offset = fromIndex;
        // The range is checked against the parent's size only here, at construction.
        IndexChecks.checkRange(fromIndex, toIndex, list.size());
        this.size = toIndex - fromIndex;
    }

    @Override
    public final Object get(int index) {
        IndexChecks.checkIndex(index, size);
        return list.get(index + offset);
    }

    @Override
    public final int getSize() {
        return size;
    }

    @Override
    public final List subList(int fromIndex, int toIndex) {
        IndexChecks.checkRange(fromIndex, toIndex, size);
        // Nested sublists point at the parent list directly: taking (1, 3) of a sublist over [2,
        // 6) reads parent indexes 3 and 4.
        return new RangeSubList(list, fromIndex + offset, toIndex + offset);
    }
}
