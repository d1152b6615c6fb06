package app.core;

/** A null-safe regular expression check. */
public final class RegexChecks {
    private RegexChecks() {
    }

    /** Whether the text matches the regular expression. */
    public static boolean matches(String regex, String text) {
        // Matches the whole text: "a+" matches "aa" but not "aab". Null text gives false.
        return text != null && text.matches(regex);
    }
}
