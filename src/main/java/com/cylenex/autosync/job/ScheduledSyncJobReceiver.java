package com.cylenex.autosync.job;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.core.Logger;
import app.core.SyncScheduler;
import app.core.SyncStarter;

/**
 * Receives the scheduler's alarms (extra JOB_TAG) and starts the pass they stand for; after a boot,
 * which clears the alarms, it sets the schedule again.
 */
public class ScheduledSyncJobReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The boot broadcast carries no JOB_TAG, so it returns before the tag is read.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            SyncScheduler.checkMonitoringAsync();
            return;
        }
        String jobTag = intent.getStringExtra("JOB_TAG");
        Logger.info("ScheduledSyncJobReceiver: {}", jobTag);
        // modeFor turns the alarm's tag into the kind of pass to start.
        SyncStarter.startSync(SyncStarter.modeFor(jobTag), 0);
    }
}
