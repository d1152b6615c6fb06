/*
 * Runs a block once and completes a CallbackToFutureAdapter completer with its return value, or
 * with the Throwable it threw, unless the shared cancelled flag is already set.
 */
package app.core;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.functions.Function0;

/** Runs a block unless cancelled, and completes the future with its result or its error (kind 1). */
public final class CompleterTask implements Runnable {
    public final AtomicBoolean cancelled;
    public final CallbackToFutureAdapter.Completer completer;
    public final Function0 block;
    public final int kind;

    public CompleterTask(AtomicBoolean cancelled, CallbackToFutureAdapter.Completer completer, Function0 block, int kind) {
        this.cancelled = cancelled;
        this.completer = completer;
        this.block = block;
        this.kind = kind;
    }

    @Override
    public void run() {
        // The flag is checked once, before the block starts; a cancel that arrives later does not
        // stop it, and a skipped run leaves the completer untouched.
        if (cancelled.get()) {
            return;
        }
        try {
            completer.set(block.invoke());
        } catch (Throwable t) {
            completer.setException(t);
        }
    }
}
