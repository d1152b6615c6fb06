package app.core;

/** Base of the growable primitive array builders (LongArrayList). */
public abstract class GrowableArray {
    public abstract Object toArray();

    /**
     * Makes room for at least capacity elements.
     */
    public abstract void ensureCapacity(int capacity);

    public abstract int getSize();
}
