package app.core;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

/** Once the dialog shows, its OK button runs the check instead of closing the dialog. */
public final class DialogShowHandler implements DialogInterface.OnShowListener {
    private final EditText input;
    private final AlertDialog dialog;
    private final Runnable validator;

    public DialogShowHandler(EditText input, AlertDialog dialog, Runnable validator, int unused) {
        this.input = input;
        this.dialog = dialog;
        this.validator = validator;
    }

    @Override
    public void onShow(DialogInterface unused) {
        // The button exists only once the dialog is shown. Replacing its listener drops the
        // default dismiss, so the dialog stays open unless the validator closes it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> validator.run());
        input.requestFocus();
    }
}
