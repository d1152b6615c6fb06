/*
 * One listener class serves every main-screen button. The action code is fixed per instance when
 * it is built, and each click switches on it to call into the activity.
 */
package app.core;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import com.cylenex.autosync.app.MainActivity;
import com.cylenex.drivesync.R;

/**
 * The main screen's buttons: 0 and 6 sync now, 1 and 7 cancel the sync, 2 battery optimization
 * info, 3 location settings, 4 install the downloaded update, 5 ask for the notification
 * permission.
 */
public final class ActionClickListener implements View.OnClickListener {
    private final MainActivity activity;
    private final int action;

    public ActionClickListener(MainActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0:
            case 6:
                activity.toggleSync();
                break;
            case 1:
            case 7:
                activity.getSyncState().stopRequested = true;
                activity.getSyncState().stopSync();
                break;
            case 2:
                // The URL comes from a string resource and opens in whatever app handles
                // ACTION_VIEW. With no such app, startActivity throws ActivityNotFoundException.
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(activity.getString(R.string.battery_optimization_info_url))));
                break;
            case 3:
                activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                break;
            case 4:
                activity.appUpdateManager.completeUpdate();
                break;
            // The default branch covers code 5 and any unlisted code.
            default:
                // POST_NOTIFICATIONS is a runtime permission only from Android 13. Below that the
                // click does nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // Request code 502 lets the activity's permission-result callback recognise
                    // this request.
                    activity.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 502);
                }
                break;
        }
    }
}
