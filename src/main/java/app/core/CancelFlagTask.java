/*
 * Running it sets the shared AtomicBoolean to true, so any code checking that same flag sees the
 * work as cancelled.
 */
package app.core;

import java.util.concurrent.atomic.AtomicBoolean;

/** Marks work as cancelled (kind 1). */
public final class CancelFlagTask implements Runnable {
    public final AtomicBoolean cancelled;
    public final int kind;

    public CancelFlagTask(AtomicBoolean cancelled, int kind) {
        this.cancelled = cancelled;
        this.kind = kind;
    }

    @Override
    public void run() {
        cancelled.set(true);
    }
}
