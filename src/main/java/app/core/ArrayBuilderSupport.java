package app.core;

/** Capacity checks of the primitive array builders before an append. */
public final class ArrayBuilderSupport {
    private ArrayBuilderSupport() {
    }

    /** Makes room for one more byte after the builder's position. */
    public static void ensureDefaultCapacity(UnsignedByteArrayBuilder builder) {
        // At position 8, this asks for a capacity of at least 9.
        builder.ensureCapacity(builder.position + 1);
    }
}
