package app.core;

/** A null-safe regular expression check. */
public final class StringUtils2 {
    private StringUtils2() {
    }

    /** Whether the text matches the regular expression. */
    public static boolean matches(String regex, String text) {
        return text != null && text.matches(regex);
    }
}
