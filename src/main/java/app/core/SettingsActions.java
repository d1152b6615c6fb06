package app.core;

import android.app.Activity;
import android.content.Intent;

import com.cylenex.autosync.settings.AccountListActivity;

/** Screens that the settings open. */
public final class SettingsActions {
    private SettingsActions() {
    }

    /** Opens the list of connected accounts. */
    public static void open(Activity activity) {
        // Starts from the given activity, so the account list opens in that activity's task.
        activity.startActivity(new Intent(activity, AccountListActivity.class));
    }
}
