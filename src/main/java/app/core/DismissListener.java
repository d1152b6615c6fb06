/*
 * Dismisses its dialog, whichever button was pressed.
 */
package app.core;

import android.content.DialogInterface;

/** Closes the dialog. */
public final class DismissListener implements DialogInterface.OnClickListener {
    public DismissListener(int unused) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
