package app.core;

import android.text.InputFilter;
import android.text.Spanned;

/** Keeps out of a name the characters that a file name can't hold. */
public final class NameInputFilter implements InputFilter {
    public NameInputFilter(int unused) {
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = new StringBuilder();
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            // Each of the nine characters in this string is dropped wherever it appears.
            if ("/\\:*?\"<>|".indexOf(c) < 0) {
                kept.append(c);
            }
        }
        // null keeps the typed text as it is; otherwise the kept characters replace it, so "a/b"
        // becomes "ab".
        return kept.length() == end - start ? null : kept;
    }
}
