/*
 * Checks the name typed in a new-folder dialog when run. A bad name shows an inline error and
 * leaves the dialog open. A good name closes the dialog and asks the directory chooser to create
 * that subfolder.
 */
package app.core;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cylenex.autosync.dirchooser.DirChooserActivity;
import com.cylenex.drivesync.R;

/** Takes the name typed in the "new folder" dialog: creates the folder, or shows an error. */
public final class NewFolderInputHandler implements Runnable {
    private final EditText input;
    private final TextView errorMessage;
    private final Dialog dialog;
    private final DirChooserActivity activity;

    public NewFolderInputHandler(EditText input, TextView errorMessage, Dialog dialog, DirChooserActivity activity, int unused) {
        this.input = input;
        this.errorMessage = errorMessage;
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public void run() {
        // Trimming first makes an all-space entry count as empty, so "   " is rejected just like
        // "".
        String name = input.getText().toString().trim();
        if (name.isEmpty() || name.contains("/")) {
            errorMessage.setText(R.string.message_invalid_folder_name);
            errorMessage.setVisibility(View.VISIBLE);
            return;
        }
        // The dialog is dismissed before the folder is created, so it is closed by the time
        // createSubfolder runs.
        dialog.dismiss();
        activity.createSubfolder(name);
    }
}
