/*
 * Immutable pairing of a long event id with the LogEventDropped reason for that event. Both values
 * are fixed at construction.
 */
package app.core;

import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;

public final class DroppedEventRecord {
    public final long eventId;
    public final LogEventDropped.Reason reason;

    static {
        LogEventDropped.Reason defaultReason = LogEventDropped.Reason.REASON_UNKNOWN;
    }

    public DroppedEventRecord(long id, LogEventDropped.Reason reason) {
        this.eventId = id;
        this.reason = reason;
    }
}
