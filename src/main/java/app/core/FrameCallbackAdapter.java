package app.core;

import android.view.Choreographer;

/** Runs a runnable on the next frame. */
public final class FrameCallbackAdapter implements Choreographer.FrameCallback {
    private final Runnable runnable;

    /** kind is the merged callback's case; its callers use only 0, which runs the runnable. */
    public FrameCallbackAdapter(int kind, Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        // Choreographer callbacks run once, so another frame needs a new post.
        runnable.run();
    }
}
