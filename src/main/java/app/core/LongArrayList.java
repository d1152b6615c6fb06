/*
 * Growable array of longs: values is the backing store, size is the count in use, and toArray
 * copies just the first size entries.
 */
package app.core;

import java.util.Arrays;

public final class LongArrayList extends GrowableArray {
    public long[] values;
    public int size;

    @Override
    public final Object toArray() {
        return Arrays.copyOf(this.values, this.size);
    }

    @Override
    public final void ensureCapacity(int capacity) {
        long[] currentArray = this.values;
        if (currentArray.length < capacity) {
            // Grow to at least double the current length.
            int doubledSize = currentArray.length * 2;
            if (capacity < doubledSize) {
                capacity = doubledSize;
            }
            long[] newArray = Arrays.copyOf(currentArray, capacity);
            this.values = newArray;
        }
    }

    @Override
    public final int getSize() {
        return this.size;
    }
}
