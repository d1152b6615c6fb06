package app.core;

import android.content.DialogInterface;

import com.cylenex.autosync.dirchooser.DirChooserActivity;

/** The "folder does not exist" dialog: 0 creates the folder, 1 goes back to the top. */
public final class FolderDialogListener implements DialogInterface.OnClickListener {
    private final DirChooserActivity activity;
    private final int mode;

    public FolderDialogListener(DirChooserActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any mode other than 0 goes back to the top.
        if (mode == 0) {
            activity.createSubfolder(null);
        } else {
            // The empty path is the top. The view model is updated before the view shows it.
            activity.viewModel.currentDir = "";
            activity.showDir("");
        }
    }
}
