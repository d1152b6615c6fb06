/*
 * Runs the storage permission flow for one activity. showPermissionRationale shows an explanation
 * dialog wired with PermissionDialogListener instances, and the activity must forward results to
 * onRequestPermissionsResult. On Android 11 and later the user is sent to the All Files Access
 * settings screen. Earlier versions request the missing runtime permissions, or open the app's
 * details settings once a denial is treated as permanent. A grant is announced by posting
 * PermissionGrantedEvent on the default EventBus.
 */
package app.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.Firebase;
import com.google.firebase.crashlytics.FirebaseCrashlyticsKt;
import com.cylenex.autosync.app.BaseActivity;
import com.cylenex.drivesync.R;

import org.greenrobot.eventbus.EventBus;

public final class StoragePermissionHelper {
    public final BaseActivity activity;
    /**
     * Set after a denial for which no rationale would be shown. From then on, requests open app
     * settings instead of the system prompt.
     */
    public boolean permissionRequested;

    public StoragePermissionHelper(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Dismisses the dialog on every path except one: before Android 11, the settings route returns
     * early when AppContext.context is null.
     */
    public static void requestStoragePermission(AppAlertDialog dialog, StoragePermissionHelper storagePermissionHelper) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                try {
                    Uri packageUri = Uri.parse("package:com.cylenex.drivesync");
                    Activity activity = storagePermissionHelper.activity;
                    activity.startActivity(new Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION", packageUri));
                } catch (ActivityNotFoundException e) {
                    Logger.error("Can't request All Files Access permission", e);
                    FirebaseCrashlyticsKt.getCrashlytics(Firebase.INSTANCE).recordException(e);
                }
            }
        } else {
            String[] missing = PermissionUtils.getMissingPermissions();
            // An empty missing list means everything is already granted, so the event is posted
            // without asking.
            if (missing.length == 0) {
                EventBus.getDefault().post(new PermissionGrantedEvent());
            } else if (storagePermissionHelper.permissionRequested) {
                Context context = AppContext.context;
                if (context == null) {
                    AppLog.error("AppContext.get() should never return null");
                    return;
                } else {
                    Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", context.getPackageName(), null));
                    // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a
                    // non-activity context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            } else {
                // Request code 501 links this request to the check in onRequestPermissionsResult.
                storagePermissionHelper.activity.requestPermissions(missing, 501);
            }
        }
        dialog.dismiss();
    }

    /**
     * Ignores request codes other than 501. The overall state is checked first, so if storage
     * permission is held the event is posted even if one entry was denied.
     */
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 501) {
            if (PermissionUtils.hasStoragePermission()) {
                EventBus.getDefault().post(new PermissionGrantedEvent());
                return;
            }
            int length = permissions.length;
            // A denied entry with no rationale to show is treated as permanently denied.
            // grantResults is read at the same index as permissions.
            for (int i = 0; i < length; i++) {
                // Once set, permissionRequested is never cleared here.
                if (grantResults[i] == PackageManager.PERMISSION_DENIED && !this.activity.shouldShowRequestPermissionRationale(permissions[i])) {
                    this.permissionRequested = true;
                }
            }
            // The flag may also come from an earlier result, and in either case settings are
            // opened again.
            if (this.permissionRequested) {
                Context context = AppContext.context;
                if (context == null) {
                    AppLog.error("AppContext.get() should never return null");
                    return;
                }
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", context.getPackageName(), null));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Returns null without showing anything when permission is already held. Otherwise it returns
     * the dialog after showing it.
     */
    public final AppAlertDialog showPermissionRationale() {
        if (PermissionUtils.hasStoragePermission()) {
            return null;
        }
        AppAlertDialog dialog = new AppAlertDialog(this.activity);
        View view = dialog.contentView;
        ((TextView) view.findViewById(R.id.message)).setText(R.string.message_permission_explanation);
        dialog.setPositiveButton(R.string.label_ok, new PermissionDialogListener(this, dialog));
        Button button = (Button) view.findViewById(R.id.cancelButton);
        button.setText(R.string.label_cancel);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new PermissionDialogListener(dialog, this));
        dialog.show();
        return dialog;
    }
}
