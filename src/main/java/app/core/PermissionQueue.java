package app.core;

import org.greenrobot.eventbus.EventBus;

/** Tells those waiting for the storage permission, once, that it has been granted. */
public final class PermissionQueue {
    /**
     * Process-wide: once this is set, later calls never post again.
     */
    private static boolean granted;

    private PermissionQueue() {
    }

    /**
     * Synchronized so that two callers cannot both see granted false and both post.
     */
    public static synchronized void process() {
        if (!granted && PermissionUtils.hasStoragePermission()) {
            granted = true;
            EventBus.getDefault().post(new PermissionGrantedEvent());
        }
    }
}
