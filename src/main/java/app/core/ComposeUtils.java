package app.core;

/** Packed geometry helpers, as Compose packs values, and Compose calls made from Java. */
public final class ComposeUtils {
    private ComposeUtils() {
    }

    /** Rounds a packed float pair (an Offset) to a packed int pair (an IntOffset). */
    public static long roundToPacked(long packedOffset) {
        // The high 32 bits hold x and the low 32 bits hold y, each as a float's raw bits.
        float x = Float.intBitsToFloat((int) (packedOffset >> 32));
        float y = Float.intBitsToFloat((int) packedOffset);
        // Masking y keeps a negative y from filling x's bits. For example, (2.6, -1.4) packs 3 in
        // the high half and -1 in the low half.
        return ((long) Math.round(x) << 32) | (Math.round(y) & 0xFFFFFFFFL);
    }

    /** The changed flags a restart lambda hands on, as Compose updates them. */
    public static int updateChangedFlags(int flags) {
        return androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(flags);
    }

    /** A text's link composables, called with the composer as Compose compiles them. */
    public static void linksComposables(androidx.compose.foundation.text.TextLinkScope scope,
            androidx.compose.runtime.Composer composer, int changed) {
        scope.LinksComposables(composer, changed);
    }
}
