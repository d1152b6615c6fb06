/*
 * Turns a spinner position into a SyncMethod and asks the editor to show the delete options that
 * fit it. fromIndex also gets whether the local folder is writable, a value held in the editor's
 * view model.
 */
package com.cylenex.autosync.folderpair;

import android.view.View;
import android.widget.AdapterView;

import com.cylenex.autosync.sync.SyncMethod;

/** Shows the options that fit the sync method chosen in the editor. */
final class SyncMethodSpinnerListener implements AdapterView.OnItemSelectedListener {
    private final FolderPairEditActivity activity;

    SyncMethodSpinnerListener(FolderPairEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        activity.updateDeleteOptions(SyncMethod.Companion.fromIndex(position, activity.viewModel.localFolderWritable));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
