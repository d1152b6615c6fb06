package app.core;

/**
 * The folders at the top of the drive: My Drive ("/") and the virtual folders "Shared with me",
 * "Starred" and "Shared drives". An item in a virtual folder has the path "/<folder id>:<name>".
 */
public final class VirtualFolders {
    /**
     * The only instance; the constructor is private.
     */
    public static final VirtualFolders instance = new VirtualFolders();

    private static final String SHARED_WITH_ME = "Shared with me";
    private static final String STARRED = "Starred";
    private static final String SHARED_DRIVES = "Shared drives";

    private VirtualFolders() {
    }

    /**
     * Every entry made here is a folder, with the id given.
     */
    private static RemoteEntry folder(String parentPath, String name, String id) {
        RemoteEntry entry = new RemoteEntry();
        entry.id = id;
        entry.parentPath = parentPath;
        entry.name = name;
        entry.isFolder = true;
        return entry;
    }

    public RemoteEntry getRootEntry() {
        return folder("", "", "root");
    }

    public RemoteEntry getSharedWithMeEntry() {
        // Parent "/" and a name ending in ':' give the same prefix that isSharedWithMePath tests.
        return folder("/", SHARED_WITH_ME + ":", SHARED_WITH_ME);
    }

    public RemoteEntry getStarredEntry() {
        return folder("/", STARRED + ":", STARRED);
    }

    public RemoteEntry getSharedDrivesEntry() {
        return folder("/", SHARED_DRIVES + ":", SHARED_DRIVES);
    }

    public boolean isSharedWithMePath(String path) {
        // Matches the folder and its items, e.g. "/Starred:report" for isStarredPath; a null path
        // throws.
        return path.startsWith("/" + SHARED_WITH_ME + ":");
    }

    public boolean isStarredPath(String path) {
        return path.startsWith("/" + STARRED + ":");
    }

    public boolean isSharedDrivesPath(String path) {
        return path.startsWith("/" + SHARED_DRIVES + ":");
    }
}
