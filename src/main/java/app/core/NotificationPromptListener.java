/*
 * Handles a click in the notification explanation dialog. It closes the dialog, clears the
 * activity's reference to it, then passes the same view on to the next listener.
 */
package app.core;

import android.view.View;

import com.cylenex.autosync.app.MainActivity;

/** Closes the notification explanation, then runs the follow-up action. */
public final class NotificationPromptListener implements View.OnClickListener {
    private final MainActivity activity;
    private final AppAlertDialog dialog;
    private final View.OnClickListener next;

    public NotificationPromptListener(MainActivity activity, int unused, AppAlertDialog dialog, View.OnClickListener next) {
        this.activity = activity;
        this.dialog = dialog;
        this.next = next;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        // Cleared so the activity keeps no reference to a dialog that is already dismissed.
        activity.notificationPermissionDialog = null;
        next.onClick(view);
    }
}
