package app.core;

import android.database.Cursor;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Reads the rows of an event_metadata query (event_id, name, value) into a map by event id. */
public final class CursorCallback {
    public final Map<Long, Set<MetadataEntry>> metadataById;
    public final int kind;

    public CursorCallback(HashMap metadataById, int kind) {
        this.metadataById = metadataById;
        this.kind = kind;
    }

    public void apply(Cursor cursor) {
        while (cursor.moveToNext()) {
            // Columns are read by position (0 event_id, 1 name, 2 value), so the query must select
            // them in that order.
            long eventId = cursor.getLong(0);
            Set<MetadataEntry> entries = metadataById.get(eventId);
            if (entries == null) {
                entries = new HashSet<>();
                metadataById.put(eventId, entries);
            }
            entries.add(new MetadataEntry(cursor.getString(1), cursor.getString(2)));
        }
    }

    /** Runs the callback on the cursor and closes it. */
    public static void tryWithCursor(Cursor cursor, CursorCallback callback) {
        try {
            callback.apply(cursor);
        } finally {
            cursor.close();
        }
    }
}
