package app.core;

/**
 * The kinds of top-level folders of a drive, by path: My Drive ("/"), and the virtual folders
 * ("/Shared with me:", "/Shared drives:"...) whose items are "/<folder>:<name>".
 */
public final class RemoteRoot {
    private RemoteRoot() {
    }

    /** My Drive, the first of the root entries. */
    public static RemoteEntry defaultRoot() {
        return VirtualFolders.instance.getRootEntry();
    }

    /** "/Shared with me:" for "/Shared with me:Docs/a"; "" for a path in My Drive. */
    public static String getRootPrefix(String path) {
        int colon = path.indexOf(':');
        // Unlike toDisplayPath, the first colon anywhere counts: "/a/b:c" gives "/a/b:".
        return colon < 0 ? "" : path.substring(0, colon + 1);
    }

    public static boolean isSharedWithMePath(String path) {
        return VirtualFolders.instance.isSharedWithMePath(path);
    }

    public static boolean isSharedDrivePath(String path) {
        return VirtualFolders.instance.isSharedDrivesPath(path);
    }

    /** Drive has no computers, SharePoint sites or team folders. */
    public static boolean isComputersPath(String path) {
        // Always false, so callers' branches for these kinds never run for Drive.
        return false;
    }

    public static boolean isSharePointSitePath(String path) {
        return false;
    }

    public static boolean isTeamFolderPath(String path) {
        return false;
    }
}
