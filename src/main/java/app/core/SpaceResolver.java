package app.core;

/** Tells which of the drive's virtual top folders a path lies in. */
public final class SpaceResolver {

    /** "/Shared with me:Docs/a" lies in "Shared with me"; a path without a colon in My Drive. */
    public Space forPath(String path) {
        String prefix = RemoteRoot.getRootPrefix(path);
        int start = prefix.startsWith("/") ? 1 : 0;
        // Removes the leading slash and the last character: "/Shared with me:" gives "Shared with
        // me". An empty prefix gives "", which is My Drive.
        return new Space(prefix.isEmpty() ? "" : prefix.substring(start, prefix.length() - 1));
    }

    /** Starred: the account's own view of items anywhere on the drive. */
    public boolean isAccountSpace(String path) {
        return VirtualFolders.instance.isStarredPath(path);
    }

    public boolean isSharedSpace(String path) {
        return RemoteRoot.isSharedWithMePath(path);
    }

    public boolean isComputerSpace(String path) {
        return RemoteRoot.isComputersPath(path);
    }

    public boolean isTeamSpace(String path) {
        return RemoteRoot.isSharedDrivePath(path);
    }

    public boolean isOtherSpace(String path) {
        // Site paths and team-folder paths both count as other spaces.
        return RemoteRoot.isSharePointSitePath(path) || RemoteRoot.isTeamFolderPath(path);
    }
}
