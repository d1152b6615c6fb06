package app.core;

/** What the sync needs before it can touch the phone's folders. */
public final class PermissionChecks {
    private PermissionChecks() {
    }

    /**
     * Storage access is the only requirement checked here.
     */
    public static boolean hasRequiredPermissions() {
        return PermissionUtils.hasStoragePermission();
    }
}
