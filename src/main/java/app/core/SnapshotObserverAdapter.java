/*
 * Adapts a Function1 to one of two roles chosen by kind. Kind 0 takes a SnapshotIdSet and builds a
 * ReadonlySnapshot with a freshly taken id, handing block to it. Any other kind converts a
 * nanosecond count to milliseconds before passing it to block.
 */
package app.core;

import androidx.compose.runtime.snapshots.ReadonlySnapshot;
import androidx.compose.runtime.snapshots.SnapshotIdSet;

import kotlin.jvm.functions.Function1;

public final class SnapshotObserverAdapter implements Function1 {
    public final Function1 block;
    public final int kind;

    public SnapshotObserverAdapter(Function1 function1Lambda, int i) {
        this.kind = i;
        this.block = function1Lambda;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                SnapshotIdSet snapshot = (SnapshotIdSet) obj;
                long j2;
                // The read and increment of nextId run as one step under SnapshotIds.lock.
                synchronized (SnapshotIds.lock) {
                    j2 = SnapshotIds.nextId;
                    SnapshotIds.nextId = 1 + j2;
                }
                Function1 function1Lambda = this.block;
                return new ReadonlySnapshot(j2, snapshot, function1Lambda);
            // Integer division truncates, so 2,999,999 ns becomes 2 ms.
            default:
                // nanoseconds to milliseconds
                return this.block.invoke(Long.valueOf(((Number) obj).longValue() / 1000000));
        }
    }
}
