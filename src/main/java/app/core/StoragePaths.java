/*
 * Gives a local folder's shown text, the path itself or empty for null, and always the folder
 * icon.
 */
package app.core;

import com.cylenex.drivesync.R;

/** How a local folder is shown. */
public final class StoragePaths {
    private StoragePaths() {
    }

    public static String getDisplayPath(String path) {
        return path != null ? path : "";
    }

    public static int getIcon(String path) {
        return R.drawable.ic_folder;
    }
}
