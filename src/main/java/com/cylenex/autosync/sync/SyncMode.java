package com.cylenex.autosync.sync;

/** Why a sync pass runs. */
public enum SyncMode {
    /** Scheduled automatic sync. */
    NORMAL_SYNC,
    /** "Sync now" from the user. */
    MANUAL_SYNC,
    /** Upload of files that changed, as they change. */
    INSTANT_UPLOAD_SYNC
}
