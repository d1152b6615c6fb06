/*
 * Wraps an Android Context in an immutable holder that implements Marker.
 */
package app.core;

import android.content.Context;

public final class ContextHolder implements Marker {
    public final Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }
}
