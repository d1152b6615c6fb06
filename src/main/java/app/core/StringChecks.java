package app.core;

import kotlin.text.StringsKt;

/** Blank checks, as Kotlin's standard library does them. */
public final class StringChecks {
    private StringChecks() {
    }

    public static boolean isBlank(String text) {
        // null counts as blank, and so does a whitespace-only string like "  ".
        return text == null || StringsKt.isBlank(text);
    }
}
