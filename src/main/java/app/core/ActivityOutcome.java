package app.core;

import android.content.Intent;

/** A finished screen's result code with the data it returned. */
public final class ActivityOutcome {
    /**
     * As given to onActivityResult. data may be null when the screen returned nothing.
     */
    public final int resultCode;
    public final Intent data;

    public ActivityOutcome(int resultCode, Intent data) {
        this.resultCode = resultCode;
        this.data = data;
    }
}
