package app.core;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cylenex.autosync.sync.FolderPair;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.WeakHashMap;

/**
 * A folder pair's sync state: for each item synced, where it is on each side and how it looked
 * then (SyncItems), and what the state was recorded for (Meta: account, roots, local folder
 * identity). One instance per pair is shared (see FolderPair.openSyncDatabase).
 */
public final class SyncDatabase {
    /**
     * Guards instances and refCount together; close and reset take it before touching either.
     */
    public static final Object lock = new Object();
    /**
     * Keyed by pair id; as a WeakHashMap it holds its Long keys only weakly.
     */
    public static final WeakHashMap<Long, SyncDatabase> instances = new WeakHashMap<>();
    /** Set when a pass should analyse only, and change nothing. */
    public static boolean dryRun;
    /** Set when the app's signature check failed. */
    public static boolean integrityFailed;

    public final FolderPair pair;
    /**
     * Order must match the indexes fromCursor reads: change both together.
     */
    public final String[] columns = {"id", "localFolder", "localName", "localSize", "localModified", "remoteFolder",
            "remoteName", "remoteId", "remoteSize", "remoteHash", "remoteModified", "syncedAt"};
    /**
     * How many users share this instance; close() closes the database once it falls to zero.
     */
    public int refCount;
    public SQLiteDatabase db;

    public SyncDatabase(FolderPair pair) {
        this.pair = pair;
    }

    /**
     * One file per pair: pair id 7 gives syncitems-7.db in the app's data directory.
     */
    private static File fileOf(FolderPair pair) {
        return new File(Analytics.getDataDir(), "syncitems-" + pair.getId() + ".db");
    }

    /** Opens the pair's database file, making its tables on first use. */
    public static void initialize(SyncDatabase database) {
        // Must run before any query, because db is null until then.
        database.db = SQLiteDatabase.openOrCreateDatabase(fileOf(database.pair), null);
        // "if not exists" leaves an existing file as it is, so a later column change needs its own
        // step.
        database.db.execSQL("create table if not exists SyncItems (id integer primary key autoincrement,"
                + " localFolder text, localName text, localSize integer, localModified integer, remoteFolder text,"
                + " remoteName text, remoteId text, remoteSize integer, remoteHash text, remoteModified integer, syncedAt integer)");
        database.db.execSQL("create table if not exists Meta (key text primary key, value text)");
    }

    /**
     * Expects a cursor over columns, in that order, already on a row.
     */
    public static ResolvedPath fromCursor(Cursor c) {
        ResolvedPath path = new ResolvedPath();
        path.id = c.getLong(0);
        path.localFolder = c.getString(1);
        path.localName = c.getString(2);
        path.localSize = c.getLong(3);
        path.localModified = c.getLong(4);
        path.remoteFolder = c.getString(5);
        path.remoteName = c.getString(6);
        path.remoteId = c.getString(7);
        path.remoteSize = c.getLong(8);
        path.remoteHash = c.getString(9);
        path.remoteModified = c.getLong(10);
        path.syncedAt = c.getLong(11);
        return path;
    }

    /**
     * Returns the first matching row only, or null when none matches.
     */
    private synchronized ResolvedPath find(String where, String... args) {
        try (Cursor cursor = db.query("SyncItems", columns, where, args, null, null, null)) {
            return cursor.moveToFirst() ? fromCursor(cursor) : null;
        }
    }

    public ResolvedPath findByLocalPath(String localFolder, String localName) {
        return find("localFolder = ? and localName = ?", localFolder, localName);
    }

    public ResolvedPath findByRemotePath(String remoteFolder, String remoteName) {
        return find("remoteFolder = ? and remoteName = ?", remoteFolder, remoteName);
    }

    /**
     * Several rows can share a hash; the query sets no order, so which one comes back is not
     * fixed.
     */
    public ResolvedPath findByHash(String hash) {
        return find("remoteHash = ?", hash);
    }

    public synchronized void save(ResolvedPath path) {
        ContentValues values = new ContentValues();
        values.put("localFolder", path.localFolder);
        values.put("localName", path.localName);
        values.put("localSize", path.localSize);
        values.put("localModified", path.localModified);
        values.put("remoteFolder", path.remoteFolder);
        values.put("remoteName", path.remoteName);
        values.put("remoteId", path.remoteId);
        values.put("remoteSize", path.remoteSize);
        values.put("remoteHash", path.remoteHash);
        values.put("remoteModified", path.remoteModified);
        values.put("syncedAt", path.syncedAt);
        // A negative id marks a row never stored; insert gives it the new row id, or -1 when the
        // insert fails.
        if (path.id < 0) {
            path.id = db.insert("SyncItems", null, values);
        } else {
            db.update("SyncItems", values, "id = ?", new String[]{String.valueOf(path.id)});
        }
    }

    public synchronized void delete(ResolvedPath path) {
        db.delete("SyncItems", "id = ?", new String[]{String.valueOf(path.id)});
    }

    private String getMeta(String key) {
        try (Cursor cursor = db.query("Meta", new String[]{"value"}, "key = ?", new String[]{key}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /**
     * Replace on the key: setting a key again overwrites its value.
     */
    private void setMeta(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        db.insertWithOnConflict("Meta", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public String getAccountId() {
        return getMeta("accountId");
    }

    public void setAccountId(String accountId) {
        setMeta("accountId", accountId);
    }

    public String getRemoteRoot() {
        return getMeta("remoteRoot");
    }

    public void setRemoteRoot(String remoteRoot) {
        setMeta("remoteRoot", remoteRoot);
    }

    public String getLocalRoot() {
        return getMeta("localRoot");
    }

    public void setLocalRoot(String localRoot) {
        setMeta("localRoot", localRoot);
    }

    public void setFolderId(String folderId) {
        setMeta("folderId", folderId);
    }

    /** The identity of the local folder (its file key), so that a folder made anew is told from the old one. */
    public static String getFolderId(String localRoot) {
        try {
            // fileKey depends on the filesystem and may be null; then no identity is compared.
            Object key = Files.readAttributes(new File(localRoot).toPath(), BasicFileAttributes.class).fileKey();
            return key != null ? key.toString() : null;
        } catch (IOException | UnsupportedOperationException e) {
            return null;
        }
    }

    /** False when the recorded local folder identity is not that of the folder at localRoot. */
    public boolean matchesFolderId(String localRoot) {
        String saved = getMeta("folderId");
        String current = getFolderId(localRoot);
        // An unknown identity on either side counts as a match, so only two known, different keys
        // fail.
        return saved == null || current == null || saved.equals(current);
    }

    /** Drops the pair's state: the next open starts with an empty database. */
    public void reset() {
        // Done under lock so that no open finds the old instance while its file is deleted.
        synchronized (lock) {
            instances.remove(pair.getId());
            db.close();
            SQLiteDatabase.deleteDatabase(fileOf(pair));
            refCount = 0;
        }
    }

    /** Gives back one reference; the last one closes the database. */
    public void close() {
        synchronized (lock) {
            // The last holder closes it; removing the entry lets the next open build a new
            // instance.
            if (--refCount <= 0) {
                instances.remove(pair.getId());
                db.close();
            }
        }
    }
}
