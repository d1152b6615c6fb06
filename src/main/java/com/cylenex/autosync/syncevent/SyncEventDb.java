package com.cylenex.autosync.syncevent;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cylenex.autosync.sync.FolderPair;

import app.core.AppContext;
import app.core.RemoteAccount;
import app.core.SyncEvent;
import app.core.SyncEventDao;
import app.core.SyncEventDaoImpl;

/**
 * The sync history database. Event codes: 201/202/204 start (auto, manual, instant), 301-304 end
 * (success, cancelled, failed, network failure), 101 conflict, 102 account error, 401/402 upload,
 * 403 upload failed, 501/502 download done/failed, 601/602 remote/local delete, 7xx skipped.
 */
public final class SyncEventDb extends SQLiteOpenHelper {

    /** The one database of the process, opened when first asked for. */
    public static final class Holder {
        private SyncEventDb instance;

        /**
         * Synchronized, so threads that ask at the same moment still share one helper and one dao.
         */
        public synchronized SyncEventDb getInstance() {
            if (instance == null) {
                instance = new SyncEventDb(AppContext.context);
            }
            return instance;
        }
    }

    public static final Holder holder = new Holder();

    private final SyncEventDaoImpl dao = new SyncEventDaoImpl(this);

    private SyncEventDb(Context context) {
        // Version 1: onCreate builds the schema, and onUpgrade leaves an existing table as it is.
        super(context, "syncevents.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // size is not null, so account and pass events store 0 for it.
        db.execSQL("create table Events (id integer primary key autoincrement, code integer not null, time integer not null,"
                + " account text, folderPair text, localPath text, remotePath text, message text, size integer not null, detail text)");
        // Index on time, for reading events by when they happened.
        db.execSQL("create index Events_time on Events (time)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public SyncEventDao eventDao() {
        return dao;
    }

    public static void addEvent(SyncEvent event) {
        holder.getInstance().eventDao().insert(event);
    }

    /** An event of a folder pair's pass: a file uploaded, downloaded, deleted or skipped. */
    public static void logEvent(SyncEventDb db, FolderPair pair, int code, String localPath, String remotePath, long size, String message) {
        (db != null ? db : holder.getInstance()).eventDao().insert(new SyncEvent(code, System.currentTimeMillis(),
                pair.getRemoteAccountId(), pair.getName(), localPath, remotePath, message, size, null));
    }

    /**
     * Same as logEvent with a pair: a null db means the process-wide database. The pair must not
     * be null, because its account id and name are read.
     */
    public static void record(SyncEventDb db, FolderPair pair, int code, String localPath, String remotePath, long size, String message) {
        logEvent(db, pair, code, localPath, remotePath, size, message);
    }

    /** An event of an account, or of the whole pass when account is null. */
    public static void logEvent(RemoteAccount account, int code, String message) {
        // Only the account id is set: folder pair, paths and detail stay null and size is 0. A
        // null account gives a pass-wide event.
        addEvent(new SyncEvent(code, System.currentTimeMillis(), account != null ? account.getAccountId() : null,
                null, null, null, message, 0L, null));
    }

    public static void logAccountEvent(RemoteAccount account, int code, String message) {
        logEvent(account, code, message);
    }

    /**
     * Same event as logEvent(account, ...); the code comes from the caller and is not fixed to a
     * failure code.
     */
    public static void recordFailure(RemoteAccount account, int code, String message) {
        logEvent(account, code, message);
    }

    /** An error of the pass (code 102). */
    public static void logError(String message) {
        // Code 102 with no account, so the error belongs to the whole pass.
        logEvent((RemoteAccount) null, 102, message);
    }

    /**
     * Stored as an error (102); there is no separate message code.
     */
    public static void addMessage(String message) {
        logError(message);
    }

    /**
     * Also stored as a 102 error.
     */
    public static void logMessage(String message) {
        logError(message);
    }
}
