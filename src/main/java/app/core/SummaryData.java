package app.core;

/** What a summary row (SummaryBinding) shows: its text and the icon beside it. */
public interface SummaryData {
    /**
     * A CharSequence, so the text may carry spans.
     */
    CharSequence getText();

    int getColor();
}
