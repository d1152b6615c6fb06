/*
 * Runs as a WorkManager worker and starts a sync whose mode comes from the worker's tags.
 */
package com.cylenex.autosync.job;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.core.Logger;
import app.core.SyncStarter;

/** The WorkManager job of the scheduler (tag AutosyncJob, RetrySyncJob or InstantUploadJob): starts the pass. */
public class SyncJob extends Worker {
    public SyncJob(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        // Only InstantUploadJob gets its own mode; every other tag, RetrySyncJob included, starts
        // the AutosyncJob mode.
        String jobTag = getTags().contains("InstantUploadJob") ? "InstantUploadJob" : "AutosyncJob";
        Logger.info("SyncJob: {}", getTags());
        SyncStarter.startSync(SyncStarter.modeFor(jobTag), 0);
        // The job always reports success, so WorkManager never retries it.
        return Result.success();
    }
}
