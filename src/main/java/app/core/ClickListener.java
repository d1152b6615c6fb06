/*
 * Dispatches taps in the folder-pair editor by the mode fixed at construction: 0 toggles the
 * advanced rows, 1 opens the Wi-Fi selector, 2 launches the local folder picker and any other
 * value launches the remote one, each picker seeded with the pair's current values.
 */
package app.core;

import android.content.Intent;
import android.view.View;

import com.cylenex.autosync.dirchooser.LocalDirChooser;
import com.cylenex.autosync.dirchooser.RemoteDirChooser;
import com.cylenex.autosync.folderpair.FolderPairEditActivity;
import com.cylenex.autosync.sync.FolderPair;

/** The folder-pair editor's taps, by mode: filter rows, Wi-Fi list, local and remote folder. */
public final class ClickListener implements View.OnClickListener {
    private final FolderPairEditActivity activity;
    private final int mode;

    public ClickListener(FolderPairEditActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        // Read on every tap, so the pickers start from the pair as it is being edited, not as it
        // was when the listener was made.
        FolderPair pair = activity.viewModel.getFolderPair();
        switch (mode) {
            case 0:
                // The include-filters row's visibility stands for the whole advanced section:
                // visible means hide it, invisible or gone means show it.
                activity.setAdvancedVisible(activity.binding.includeFiltersRow.getVisibility() != View.VISIBLE);
                break;
            case 1:
                // Without the Wi-Fi checkbox ticked, the tap does nothing.
                if (activity.binding.wifiCheckbox.isChecked()) {
                    activity.openWifiSelector();
                }
                break;
            case 2:
                activity.localFolderPicker.launch(new Intent(activity, LocalDirChooser.class)
                        .putExtra("currentDir", pair.getLocalFolder()));
                break;
            default:
                // Every mode other than 0, 1 and 2 lands here; the suggested new remote folder
                // name is the local folder's last path segment, for example /sdcard/DCIM gives
                // DCIM.
                activity.remoteFolderPicker.launch(new Intent(activity, RemoteDirChooser.class)
                        .putExtra("currentAccountId", pair.getRemoteAccountId())
                        .putExtra("currentDir", pair.getRemoteFolder())
                        .putExtra("currentDirExist", activity.viewModel.remoteFolderExists)
                        .putExtra("defaultNewFolderName", new java.io.File(pair.getLocalFolder()).getName()));
                break;
        }
    }
}
