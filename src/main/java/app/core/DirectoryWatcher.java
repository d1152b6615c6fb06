package app.core;

import android.os.FileObserver;

import java.io.File;

/** Watches one local folder for files written, moved in or created, and tells its monitor. */
public final class DirectoryWatcher extends FileObserver {
    /**
     * Only these three events are requested, so deletes and attribute changes are never reported.
     */
    static final int EVENTS = FileObserver.CLOSE_WRITE | FileObserver.MOVED_TO | FileObserver.CREATE;

    private final LocalFsMonitor monitor;
    public final File dir;

    public DirectoryWatcher(LocalFsMonitor monitor, File dir) {
        super(dir, EVENTS);
        this.monitor = monitor;
        this.dir = dir;
    }

    @Override
    public void onEvent(int event, String path) {
        // FileObserver can give a null path for some events; those events are dropped.
        if (path != null) {
            monitor.onFileChanged(new File(dir, path), event);
        }
    }
}
