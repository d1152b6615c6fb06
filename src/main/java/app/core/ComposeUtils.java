package app.core;

/** Packed geometry helpers, as Compose packs values. */
public final class ComposeUtils {
    private ComposeUtils() {
    }

    /** Rounds a packed float pair (an Offset) to a packed int pair (an IntOffset). */
    public static long roundToPacked(long packedOffset) {
        float x = Float.intBitsToFloat((int) (packedOffset >> 32));
        float y = Float.intBitsToFloat((int) packedOffset);
        return ((long) Math.round(x) << 32) | (Math.round(y) & 0xFFFFFFFFL);
    }
}
