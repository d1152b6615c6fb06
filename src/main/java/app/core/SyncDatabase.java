package app.core;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cylenex.autosync.sync.FolderPair;

import java.io.File;
import java.util.WeakHashMap;

/**
 * A folder pair's sync state: for each item synced, where it is on each side. One instance per
 * pair is shared (see FolderPair.openSyncDatabase).
 */
public final class SyncDatabase {
    public static final Object lock = new Object();
    public static final WeakHashMap<Long, SyncDatabase> instances = new WeakHashMap<>();

    public final FolderPair pair;
    public int refCount;
    private SQLiteDatabase db;

    public SyncDatabase(FolderPair pair) {
        this.pair = pair;
    }

    /** Opens the pair's database file, making its table on first use. */
    public static void initialize(SyncDatabase database) {
        File file = new File(Analytics.getDataDir(), "syncitems-" + database.pair.getId() + ".db");
        database.db = SQLiteDatabase.openOrCreateDatabase(file, null);
        database.db.execSQL("create table if not exists Items (localParent text not null, localName text not null,"
                + " remoteParent text not null, remoteName text)");
    }

    public ResolvedPath findByLocalPath(String localParent, String localName) {
        return find("localParent = ? and localName = ?", localParent, localName);
    }

    public ResolvedPath findByRemotePath(String remoteParent, String remoteName) {
        return find("remoteParent = ? and remoteName = ?", remoteParent, remoteName);
    }

    private ResolvedPath find(String where, String parent, String name) {
        try (Cursor cursor = db.query("Items", new String[]{"localParent", "localName", "remoteParent", "remoteName"},
                where, new String[]{parent, name}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            ResolvedPath path = new ResolvedPath();
            path.localParent = cursor.getString(0);
            path.localName = cursor.getString(1);
            path.remoteParent = cursor.getString(2);
            path.remoteName = cursor.getString(3);
            return path;
        }
    }

    /** Records where a synced item is on each side. */
    public void put(ResolvedPath path) {
        db.delete("Items", "localParent = ? and localName = ?", new String[]{path.localParent, path.localName});
        ContentValues values = new ContentValues();
        values.put("localParent", path.localParent);
        values.put("localName", path.localName);
        values.put("remoteParent", path.remoteParent);
        values.put("remoteName", path.remoteName);
        db.insert("Items", null, values);
    }
}
