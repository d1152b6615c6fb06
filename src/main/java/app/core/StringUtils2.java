package app.core;

import java.util.Locale;

/** String comparisons and replacement, as Kotlin's standard library does them. */
public final class StringUtils2 {
    private StringUtils2() {
    }

    public static String replace(String text, String oldValue, String newValue) {
        return text.replace(oldValue, newValue);
    }

    public static boolean startsWith(String text, String prefix, boolean ignoreCase) {
        return text.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
    }

    public static boolean endsWith(String text, String suffix) {
        return text.endsWith(suffix);
    }

    /** Equal texts, or both null. */
    public static boolean isSameText(String first, String second) {
        return first == null ? second == null : first.equals(second);
    }

    /** Ids compare without regard to letter case; two nulls are equal. */
    public static boolean matchesName(String first, String second) {
        return equalsIgnoreId(first, second);
    }

    public static boolean equalsIgnoreId(String first, String second) {
        return first == null ? second == null : first.equalsIgnoreCase(second);
    }

    public static boolean contains(String text, String part, boolean ignoreCase) {
        return ignoreCase ? text.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT)) : text.contains(part);
    }

    public static boolean equalsIgnoreCase(String first, String second) {
        return first == null ? second == null : first.equalsIgnoreCase(second);
    }

    public static boolean hasPrefix(String text, String prefix) {
        return text.startsWith(prefix);
    }

    /** Whether the text matches the regular expression. */
    public static boolean matches(String regex, String text) {
        return text != null && text.matches(regex);
    }
}
