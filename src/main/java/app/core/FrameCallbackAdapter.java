package app.core;

import android.view.Choreographer;

/** Runs a runnable on the next frame. */
public final class FrameCallbackAdapter implements Choreographer.FrameCallback {
    public final int kind;
    public final Runnable runnable;

    public FrameCallbackAdapter(int kind, Runnable runnable) {
        this.kind = kind;
        this.runnable = runnable;
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        runnable.run();
    }
}
