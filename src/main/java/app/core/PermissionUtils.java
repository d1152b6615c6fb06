/*
 * Decides whether sync may use shared storage. On Android 11 and later only all-files access
 * counts; before that, both the read and the write runtime permissions must be granted.
 */
package app.core;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import java.util.ArrayList;

/** The storage permissions sync needs, and which of them are missing. */
public final class PermissionUtils {
    private PermissionUtils() {
    }

    public static String[] getMissingPermissions() {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}) {
            if (AppContext.context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // This array is empty when both permissions are granted. Otherwise it holds the denied
        // ones in the order they were checked, ready to pass to a permission request.
        return missing.toArray(new String[0]);
    }

    public static boolean hasStoragePermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? Environment.isExternalStorageManager() : getMissingPermissions().length == 0;
    }
}
