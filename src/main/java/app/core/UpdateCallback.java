/*
 * Handles Play's update check result for the main activity. It reads the remote configuration to
 * choose immediate or flexible mode, then starts that flow through the activity's update manager
 * when an update is available and that mode is allowed.
 */
package app.core;

import android.content.IntentSender;

import com.cylenex.autosync.app.MainActivity;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

/**
 * Starts the update flow (request code 1) when Play offers an update: immediate when the app
 * configuration asks for it, flexible otherwise.
 */
public final class UpdateCallback implements OnSuccessListener<AppUpdateInfo> {
    private final MainActivity activity;

    public UpdateCallback(MainActivity activity, int unused) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(AppUpdateInfo info) {
        UpdateInfo config = UpdateInfoProvider.get();
        // When there is no configuration or immediateUpdate is false, the flexible mode is used.
        int type = config != null && config.isImmediateUpdate() ? AppUpdateType.IMMEDIATE : AppUpdateType.FLEXIBLE;
        if (info.updateAvailability() != UpdateAvailability.UPDATE_AVAILABLE || !info.isUpdateTypeAllowed(type)) {
            return;
        }
        try {
            activity.appUpdateManager.startUpdateFlowForResult(info, type, activity, 1);
        } catch (IntentSender.SendIntentException e) {
            Logger.error("Can't start the update flow", e);
        }
    }
}
