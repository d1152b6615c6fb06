package app.core;

import com.google.common.base.CharMatcher;

/**
 * Matches the inclusive range 'A' to 'Z', so accented capitals such as 'Ä' do not match.
 */
public final class UpperAlphaMatcher extends CharMatcher {
    public final char start;
    public final char end;

    public UpperAlphaMatcher() {
        this.start = 'A';
        this.end = 'Z';
    }

    @Override
    public final boolean matches(char character) {
        return this.start <= character && character <= this.end;
    }

    @Override
    public final String toString() {
        return "CharMatcher.inRange('" + String.format("\\u%04X", (int) this.start) + "', '" + String.format("\\u%04X", (int) this.end) + "')";
    }
}
