/*
 * Shows the connect-account screen's failure message, built from the error_connect_account string.
 */
package app.core;

import com.cylenex.autosync.settings.ConnectAccountActivity;
import com.cylenex.drivesync.R;

/** Tells the connect screen that connecting failed (kind 1). */
public final class ConnectActivityRunnable implements Runnable {
    public final ConnectAccountActivity activity;
    public final int kind;

    public ConnectActivityRunnable(ConnectAccountActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Touches the activity's views, so this must run on the UI thread.
        activity.views.showFailure(activity.getString(R.string.error_connect_account));
    }
}
