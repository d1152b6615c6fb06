/*
 * Holds one history row: every field except id is fixed at construction, and id is filled in only
 * when SyncEventDaoImpl stores or reads back the row.
 */
package app.core;

/** One row of the sync history: what happened (code, see SyncEventDb), when, and to what. */
public final class SyncEvent {
    /**
     * Left at 0 by the constructor; insert sets it to the new row id, or to -1 when the insert
     * failed, and getAll sets it to the stored id.
     */
    public long id;
    public final int code;
    public final long time;
    public final String account;
    public final String folderPair;
    public final String localPath;
    public final String remotePath;
    public final String message;
    public final long size;
    public final String detail;

    public SyncEvent(int code, long time, String account, String folderPair, String localPath,
                     String remotePath, String message, long size, String detail) {
        this.code = code;
        this.time = time;
        this.account = account;
        this.folderPair = folderPair;
        this.localPath = localPath;
        this.remotePath = remotePath;
        this.message = message;
        this.size = size;
        this.detail = detail;
    }
}
