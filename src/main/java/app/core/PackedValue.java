package app.core;

/** Two ints packed in one long, x in the high 32 bits and y in the low, as Compose packs them. */
public final class PackedValue {
    public final long packed;

    public PackedValue(long packed) {
        this.packed = packed;
    }

    public static long add(long first, long second) {
        // Each half adds as an int and wraps on overflow without carrying into the other half.
        int x = (int) (first >> 32) + (int) (second >> 32);
        int y = (int) first + (int) second;
        // The mask keeps a negative y from filling the high half with ones: x = 1, y = -1 packs as
        // 0x00000001FFFFFFFF.
        return ((long) x << 32) | (y & 0xFFFFFFFFL);
    }
}
