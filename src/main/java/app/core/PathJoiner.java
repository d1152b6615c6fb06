package app.core;

import java.util.Locale;

/** Joins strings into paths and messages, and folds names for comparisons that ignore case. */
public final class PathJoiner {
    private PathJoiner() {
    }

    public static String join(Object... parts) {
        StringBuilder joined = new StringBuilder();
        for (Object part : parts) {
            // A null part is appended as "null".
            joined.append(part);
        }
        return joined.toString();
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    public static String concatAll(Object... parts) {
        return join(parts);
    }

    public static String lower(String text) {
        // Uses the default locale, so results vary with it: in Turkish, "I" becomes a dotless i.
        return text.toLowerCase(Locale.getDefault());
    }

    public static String normalize(String text) {
        return text.toLowerCase(Locale.getDefault());
    }

    /** The name between prefix and suffix, such as ".#photo.jpg.tmp". */
    public static String formatName(String prefix, String name, String suffix) {
        return prefix + name + suffix;
    }

    /** The text without its last fromEnd and first fromStart characters. */
    public static String slice(int fromEnd, int fromStart, String text) {
        // slice(1, 0, "AB:") gives "AB"; throws if fromStart is past length minus fromEnd.
        return text.substring(fromStart, text.length() - fromEnd);
    }

    /** One step of a Kotlin data class hash: the float's hash added to the hash so far, times the multiplier. */
    public static int hashStep(float value, int hash, int multiplier) {
        // Float.hashCode uses the bit pattern, so 0.0f and -0.0f hash differently; hashStep(0f, 1,
        // 31) is 31, and overflow wraps.
        return (Float.hashCode(value) + hash) * multiplier;
    }
}
