/*
 * Dialog button handler whose owner depends on the mode: the folder-pair editor activity for mode
 * 1, and a fragment for any other mode.
 */
package app.core;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.cylenex.autosync.folderpair.FolderPairEditActivity;

/**
 * The folder-pair editor's dialogs: mode 1 confirms the removal, handing the pair back with
 * result 102; mode 2 leaves without saving.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    private final Object owner;
    private final int mode;

    public DialogClickListener(Object owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any mode other than 1, not only 2, takes the leave-without-saving branch and casts owner
        // to Fragment.
        if (mode == 1) {
            FolderPairEditActivity activity = (FolderPairEditActivity) owner;
            // The result has to be set before finish so the caller receives the pair's JSON under
            // folderPair.
            activity.setResult(FolderPairEditActivity.resultRemoved,
                    new Intent().putExtra("folderPair", activity.viewModel.getFolderPair().toJson()));
            activity.finish();
        } else {
            ((Fragment) owner).requireActivity().finish();
        }
    }
}
