/*
 * Views any array, such as an int[], as a read-only list through java.lang.reflect.Array. Each get
 * boxes one element, so nothing is copied up front, and an index out of range throws.
 */
package app.core;

import java.lang.reflect.Array;
import java.util.AbstractList;

/** A primitive array's elements, boxed as they are read. */
public final class PrimitiveArrayIterable extends AbstractList<Object> {
    private final Object array;

    public PrimitiveArrayIterable(Object array) {
        this.array = array;
    }

    @Override
    public Object get(int index) {
        return Array.get(array, index);
    }

    @Override
    public int size() {
        return Array.getLength(array);
    }
}
