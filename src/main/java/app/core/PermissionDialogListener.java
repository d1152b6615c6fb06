/*
 * Handles clicks on the storage permission explanation. A listener built with the helper first
 * asks for the permission through that helper, while one built with the dialog first keeps no
 * helper.
 */
package app.core;

import android.view.View;

/** The storage permission explanation's buttons: OK asks for the permission, cancel closes it. */
public final class PermissionDialogListener implements View.OnClickListener {
    private final StoragePermissionHelper helper;
    private final AppAlertDialog dialog;

    public PermissionDialogListener(StoragePermissionHelper helper, AppAlertDialog dialog) {
        this.helper = helper;
        this.dialog = dialog;
    }

    /**
     * This argument order stores no helper, so each click takes the dismiss branch of onClick.
     */
    public PermissionDialogListener(AppAlertDialog dialog, StoragePermissionHelper helper) {
        this.helper = null;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if (helper != null) {
            StoragePermissionHelper.requestStoragePermission(dialog, helper);
        } else {
            dialog.dismiss();
        }
    }
}
