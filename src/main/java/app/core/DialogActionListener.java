package app.core;

import android.app.Activity;
import android.content.DialogInterface;

import com.cylenex.autosync.app.MainActivity;

/**
 * Dialog buttons of the main screen: 0 opens the folder pairs page, 1 closes the app.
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
        dialog.dismiss();
        if (action == 0) {
            ((MainActivity) activity).fragmentPager.setCurrentItem(2);
        } else {
            activity.finish();
        }
    }
}
