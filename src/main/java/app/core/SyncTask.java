/*
 * Tracks one task's progress inside a SyncState. The task joins owner.tasks when created and
 * leaves on cancel, and it calls owner.update only when the progress is worth reporting.
 */
package app.core;

public final class SyncTask {
    public final boolean notifyEnabled;
    public final long totalSize;
    public final String text;
    public final SyncState owner;
    public long lastReported;
    public long progress;

    public SyncTask(SyncState owner, boolean notifyEnabled, String text, long totalSize) {
        // getClass on owner and text makes a null argument fail before the task is added.
        owner.getClass();
        text.getClass();
        this.owner = owner;
        this.notifyEnabled = notifyEnabled;
        this.text = text;
        this.totalSize = totalSize;
        this.lastReported = -1;
        owner.tasks.add(this);
    }

    public final void cancel() {
        SyncState owner = this.owner;
        owner.tasks.remove(this);
        owner.update();
    }

    public final void onProgress(long progress) {
        this.progress = progress;
        long lastReported = this.lastReported;
        SyncState owner = this.owner;
        if (lastReported < 0) {
            this.lastReported = progress;
            owner.update();
            return;
        }
        long totalSize = this.totalSize;
        // Only report again once progress moved by more than one percent.
        if (totalSize <= 0 || ((progress - lastReported) * 100) / totalSize <= 1) {
            return;
        }
        this.lastReported = progress;
        owner.update();
    }
}
