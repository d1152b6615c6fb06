package app.core;

import androidx.lifecycle.LifecycleRegistry;

/** The app process's lifecycle: how many activities are started and resumed, and what was sent. */
public abstract class ProcessLifecycleTracker {
    public int startedCount;
    public int resumedCount;
    /**
     * Whether the process-wide pause and stop have already been sent.
     */
    public boolean pauseSent;
    public boolean stopSent;
    public LifecycleRegistry registry;
}
