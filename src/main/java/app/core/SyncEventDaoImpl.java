/*
 * Stores the history in the Events table, going through the helper's writable or readable database
 * on each call. insert writes one event as a row and gives the event its new id. getAll reads
 * every row back as events. deleteOlderThan prunes rows by their time.
 */
package app.core;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/** The history kept in the Events table of the sync event database. */
public final class SyncEventDaoImpl implements SyncEventDao {
    private final SQLiteOpenHelper helper;

    public SyncEventDaoImpl(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    @Override
    public void insert(SyncEvent event) {
        ContentValues values = new ContentValues();
        values.put("code", event.code);
        values.put("time", event.time);
        values.put("account", event.account);
        values.put("folderPair", event.folderPair);
        values.put("localPath", event.localPath);
        values.put("remotePath", event.remotePath);
        values.put("message", event.message);
        values.put("size", event.size);
        values.put("detail", event.detail);
        // SQLiteDatabase.insert returns -1 on failure, so a caller can tell an unsaved event by
        // its id.
        event.id = helper.getWritableDatabase().insert("Events", null, values);
    }

    @Override
    public List<SyncEvent> getAll() {
        List<SyncEvent> events = new ArrayList<>();
        SQLiteDatabase db = helper.getReadableDatabase();
        // The id tiebreak means two events with the same millisecond come back with the
        // later-inserted one first. The column order fixes the indexes 0 to 9 read below.
        try (Cursor c = db.query("Events", new String[]{"id", "code", "time", "account", "folderPair", "localPath",
                "remotePath", "message", "size", "detail"}, null, null, null, null, "time DESC, id DESC")) {
            while (c.moveToNext()) {
                SyncEvent event = new SyncEvent(c.getInt(1), c.getLong(2), c.getString(3), c.getString(4),
                        c.getString(5), c.getString(6), c.getString(7), c.getLong(8), c.getString(9));
                event.id = c.getLong(0);
                events.add(event);
            }
        }
        return events;
    }

    /**
     * The comparison is strict: with time 1000, a row at 999 is deleted and a row at 1000 is kept.
     */
    public void deleteOlderThan(long time) {
        helper.getWritableDatabase().delete("Events", "time < ?", new String[]{String.valueOf(time)});
    }
}
