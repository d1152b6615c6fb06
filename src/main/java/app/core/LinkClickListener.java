/*
 * Handles taps on the folder-pair editor's two links, with the mode fixed at construction: mode 0
 * starts the settings screen, and any other mode has the editor open its Wi-Fi selector.
 */
package app.core;

import android.content.Intent;
import android.view.View;

import com.cylenex.autosync.folderpair.FolderPairEditActivity;
import com.cylenex.autosync.settings.SettingsActivity;

/** The folder-pair editor's links: 0 opens the global sync options, 1 the Wi-Fi selector. */
public final class LinkClickListener implements View.OnClickListener {
    private final FolderPairEditActivity activity;
    private final int mode;

    public LinkClickListener(FolderPairEditActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        if (mode == 0) {
            // An explicit intent started from the editor's own context.
            activity.startActivity(new Intent(activity, SettingsActivity.class));
        } else {
            activity.openWifiSelector();
        }
    }
}
