package app.core;

/** Told how far a transfer has got; passes it on to the sync task that shows it. */
public class ProgressCallback {
    public final SyncTask task;
    /** 0 instant upload, 1 upload, 2 download. */
    public final int kind;

    public ProgressCallback(SyncTask task, int kind) {
        this.task = task;
        this.kind = kind;
    }

    /**
     * Only bytesDone is passed on; bytesTotal and kind go unused here.
     */
    public void onProgress(long bytesDone, long bytesTotal) {
        if (task != null) {
            task.onProgress(bytesDone);
        }
    }
}
