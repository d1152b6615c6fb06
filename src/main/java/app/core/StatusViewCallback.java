package app.core;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.cylenex.autosync.status.SyncStatusView;
import com.cylenex.drivesync.R;

/**
 * The links of the status page's battery card: 2 asks to stop optimising the app's battery use,
 * 3 opens the web page on it, 4 closes the card.
 */
public final class StatusViewCallback implements View.OnClickListener {
    private final SyncStatusView view;
    private final int action;

    public StatusViewCallback(SyncStatusView view, int action) {
        this.view = view;
        this.action = action;
    }

    @Override
    public void onClick(View widget) {
        // The view's context must be the Activity itself; a wrapped context throws
        // ClassCastException.
        Activity activity = (Activity) view.getContext();
        if (action == 2) {
            AppUtils.showBatteryOptimizationDialog(activity);
        } else if (action == 3) {
            // ACTION_VIEW opens the URL in a browser. With no app that can handle it,
            // startActivity throws ActivityNotFoundException.
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(activity.getString(R.string.battery_optimization_info_url))));
        } else {
            // The field is static, so the card stays dismissed on every status view until the
            // process ends.
            SyncStatusView.batteryOptimizationDismissed = true;
            // Redraws at once, so the card disappears without waiting for the next update.
            view.refreshStatus();
        }
    }
}
