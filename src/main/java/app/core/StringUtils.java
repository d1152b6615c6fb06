package app.core;

/** String building, as Kotlin's string templates compile. */
public final class StringUtils {
    private StringUtils() {
    }

    /** The label followed by the count, e.g. " => files: 3". */
    public static String countLabel(int count, String label) {
        // The label comes first even though it is the second parameter: countLabel(3, " => files:
        // ") gives " => files: 3".
        return label + count;
    }

    /** The same as countLabel, as the main screen calls it. */
    public static String append(int value, String text) {
        return countLabel(value, text);
    }

    public static String concat(Object... parts) {
        return PathJoiner.join(parts);
    }

    public static String joinArgs(Object... parts) {
        return PathJoiner.join(parts);
    }

    /** A builder holding prefix, value and suffix, e.g. "bytes=100-". */
    public static StringBuilder builderWith(long value, String prefix, String suffix) {
        // Returns the builder rather than a String, so callers can append more to it.
        return new StringBuilder(prefix).append(value).append(suffix);
    }
}
