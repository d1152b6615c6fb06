package app.core;

import com.cylenex.autosync.sync.SyncMethod;

/**
 * Where a sync method stands in the lists shown to the user: all methods, or only the upload
 * methods for a local folder the app can't write to.
 */
public final class SyncMethodCompanion {
    /**
     * The order of the upload-only spinner; its positions depend on it.
     */
    private static final SyncMethod[] UPLOAD_METHODS = {
            SyncMethod.UPLOAD_ONLY, SyncMethod.UPLOAD_MIRROR, SyncMethod.UPLOAD_THEN_DELETE};

    public SyncMethodCompanion() {
    }

    /** The method's position in the spinner's list (the first one when the list lacks it). */
    public int toIndex(SyncMethod method, boolean fullList) {
        // -1 (not in the upload list) turns into 0, the first entry.
        return Math.max(displayIndexOf(method, fullList), 0);
    }

    /** The method at a position of the spinner's list. */
    public SyncMethod fromIndex(int index, boolean fullList) {
        // The full list follows the enum's declaration order, so reordering SyncMethod moves
        // spinner positions.
        return fullList ? SyncMethod.values()[index] : UPLOAD_METHODS[index];
    }

    /** The method's index in the full list, or in the upload-only list (-1 when not in it). */
    public static int displayIndexOf(SyncMethod method, boolean fullList) {
        if (fullList) {
            return method.ordinal();
        }
        for (int i = 0; i < UPLOAD_METHODS.length; i++) {
            if (UPLOAD_METHODS[i] == method) {
                return i;
            }
        }
        return -1;
    }
}
