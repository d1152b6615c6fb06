package app.core;

/** A dotted version name such as 3.10.2, compared part by part as numbers. */
public final class VersionComparator {
    private final String[] parts;

    public VersionComparator(String version) {
        // An empty name has no parts, so it compares equal to "0" and "0.0".
        parts = version.isEmpty() ? new String[0] : version.split("\\.");
    }

    /** The same as compare, as the status view calls it. */
    public int compareTo(VersionComparator other) {
        return compare(other);
    }

    public int compare(VersionComparator other) {
        int length = Math.max(parts.length, other.parts.length);
        for (int i = 0; i < length; i++) {
            // Missing parts count as 0, so 3.1 equals 3.1.0; parts compare as numbers, so 3.10 is
            // above 3.9.
            long mine = i < parts.length ? number(parts[i]) : 0;
            long theirs = i < other.parts.length ? number(other.parts[i]) : 0;
            if (mine != theirs) {
                return mine < theirs ? -1 : 1;
            }
        }
        return 0;
    }

    /** The leading digits of a part: "2-beta" counts as 2, a part without digits as 0. */
    private static long number(String part) {
        int end = 0;
        while (end < part.length() && Character.isDigit(part.charAt(end))) {
            end++;
        }
        return end == 0 ? 0 : Long.parseLong(part.substring(0, end));
    }
}
