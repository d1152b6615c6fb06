/*
 * Starts the local folder monitor when the service is created and returns START_STICKY, so the
 * system restarts the service if it is killed. On destroy it runs TaskDispatcher kind 0 before the
 * service goes away.
 */
package com.cylenex.autosync.monitor;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.core.LocalFsMonitor;
import app.core.TaskDispatcher;

/** Keeps the local folder monitor running while the app uploads new files at once. */
public class MonitoringService extends Service {
    public final LocalFsMonitor localFsMonitor = new LocalFsMonitor();

    @Override
    public void onCreate() {
        super.onCreate();
        localFsMonitor.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        new TaskDispatcher(this, 0).run();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so binding returns null.
        return null;
    }
}
