/*
 * On a click, closes the activity's location prompt and sets when the prompt may be shown again.
 */
package app.core;

import android.view.View;

import com.cylenex.autosync.app.MainActivity;

/** Closes the "enable location service" prompt and waits 6 hours before asking again. */
public final class CancelLocationPromptListener implements View.OnClickListener {
    private final MainActivity activity;
    private final long shownAt;

    public CancelLocationPromptListener(MainActivity activity, long shownAt) {
        this.activity = activity;
        this.shownAt = shownAt;
    }

    @Override
    public void onClick(View view) {
        // The null check lets a repeated click pass after the dialog is gone.
        if (activity.locationServiceDialog != null) {
            activity.locationServiceDialog.dismiss();
            activity.locationServiceDialog = null;
        }
        // 21,600,000 ms is 6 hours, counted from when the prompt was shown, not from the click.
        activity.nextLocationPromptAt = shownAt + 21600000L;
    }
}
