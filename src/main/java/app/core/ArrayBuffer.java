package app.core;

/** Base of the growable primitive array builders (FloatList). */
public abstract class ArrayBuffer {
    /**
     * Returns Object so each builder can give its own primitive array type.
     */
    public abstract Object toArray();

    public abstract void ensureCapacity(int minCapacity);

    public abstract int size();
}
