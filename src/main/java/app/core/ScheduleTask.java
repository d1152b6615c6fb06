package app.core;

import android.content.Intent;

import com.cylenex.autosync.monitor.MonitoringService;

/**
 * Runs a schedule update in the background: kind 1 after the monitoring check
 * (checkMonitoringAsync), kind 2 the autosync schedule alone (updateAutosyncScheduleAsync).
 */
public final class ScheduleTask implements Runnable {
    public final long requestTime;
    public final int kind;

    public ScheduleTask(long requestTime, int kind) {
        this.requestTime = requestTime;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Only kind 1 rechecks the monitor; every kind then updates the schedule.
        if (kind == 1) {
            // the folder monitor runs while some pair uploads new files at once
            Intent intent = new Intent(AppContext.context, MonitoringService.class);
            // stopService on a service that is not running does nothing, so no running check is
            // needed first.
            if (NetworkPolicy.hasSyncTaskWithMetering()) {
                AppContext.context.startService(intent);
            } else {
                AppContext.context.stopService(intent);
            }
        }
        SyncScheduler.lock.updateSyncSchedule();
    }
}
