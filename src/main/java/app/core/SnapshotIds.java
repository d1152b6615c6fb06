package app.core;

import androidx.compose.runtime.snapshots.SnapshotKt;

/**
 * Snapshot id allocation for SnapshotObserverAdapter: under Compose's snapshot lock. Compose's own
 * counter (SnapshotKt.nextSnapshotId) is private, so the ids counted here are this class's own.
 */
public final class SnapshotIds {
    public static final Object lock = SnapshotKt.getLock();
    /**
     * Read and increment this while holding lock, or two snapshots may get the same id.
     */
    public static long nextId;

    private SnapshotIds() {
    }
}
