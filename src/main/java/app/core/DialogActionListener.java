package app.core;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.cylenex.autosync.app.MainActivity;
import com.cylenex.drivesync.R;

/**
 * Dialog buttons of the main screen: 0 opens the folder pairs page, 1 closes the app. Those of
 * the battery optimisation dialog: 2 opens the web page on it, 3 the app info, 4 the battery
 * optimisation settings.
 */
public final class DialogActionListener implements DialogInterface.OnClickListener {
    private final Activity activity;
    private final int action;

    public DialogActionListener(Activity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Every action dismisses first, so the dialog is gone before a new screen opens or the
        // activity finishes.
        dialog.dismiss();
        // Action 0 needs the activity to be a MainActivity; otherwise the cast throws.
        if (action == 0) {
            ((MainActivity) activity).fragmentPager.setCurrentItem(2);
        } else if (action == 2) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(activity.getString(R.string.battery_optimization_info_url))));
        } else if (action == 3) {
            // A package: URI opens the info page for this app's own package.
            activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null)));
        } else if (action == 4) {
            activity.startActivity(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
        } else {
            // Action 1, and any code not listed above, closes the activity.
            activity.finish();
        }
    }
}
