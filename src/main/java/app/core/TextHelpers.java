package app.core;

import android.widget.TextView;

import kotlin.text.StringsKt;

/** Small helpers of the sync and its screens: paths compared without case, label text, a name from an email address. */
public final class TextHelpers {
    private TextHelpers() {
    }

    /** The same file path, ignoring letter case. */
    public static boolean isSamePath(String first, String second) {
        // Two nulls count as the same path; a null never matches a non-null.
        return first == null ? second == null : first.equalsIgnoreCase(second);
    }

    /** As the bindings set a label's text. */
    public static void setText(TextView view, CharSequence text) {
        view.setText(text);
    }

    /** A name made from an email address: the part before the '@'; null for no address. */
    public static String nameOf(String email) {
        return email == null ? null : StringsKt.substringBefore(email, "@", email);
    }
}
