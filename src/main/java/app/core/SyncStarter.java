package app.core;

import android.content.Context;
import android.content.Intent;

import com.cylenex.autosync.sync.SyncMode;

/** Starts a sync pass of the given mode in SyncService. */
public final class SyncStarter {
    private SyncStarter() {
    }

    public static void startSync(SyncMode mode, int flags) {
        Context context = AppContext.context;
        // The service is named by string, so renaming its class must change this too.
        Intent intent = new Intent().setClassName(context, "com.cylenex.autosync.app.SyncService")
                .putExtra("mode", mode).addFlags(flags);
        context.startService(intent);
    }

    /** The mode a scheduled job's tag starts: instant uploads for InstantUploadJob, else a normal pass. */
    public static SyncMode modeFor(String jobTag) {
        return "InstantUploadJob".equals(jobTag) ? SyncMode.INSTANT_UPLOAD_SYNC : SyncMode.NORMAL_SYNC;
    }
}
