package app.core;

/**
 * One file or folder on the cloud drive, as listed: its id, where it is and what it holds.
 */
public final class RemoteEntry {
    public String id;
    /** The path of the folder holding it, "/" for the top. */
    public String parentPath;
    public String name;
    public long size;
    /** MD5 of the content, null for folders. */
    public String contentHash;
    public String mimeType;
    public String rev;
    /** A shared drive's root. */
    public boolean isDrive;
    public boolean isFolder;
    public boolean ownedByMe;
    /** Last modification, in ms since the epoch. */
    public long modifiedTime;
    public String webContentLink;
    /** Another entry in the same folder has this name but for letter case. */
    public boolean isDuplicate;

    public String path() {
        return getPath();
    }

    public String getPath() {
        // A null or empty parent puts the entry at the top: name "a" gives "/a".
        if (parentPath == null || parentPath.isEmpty()) {
            return "/" + name;
        }
        // Parent "/" gives "/a", and parent "/x" gives "/x/a".
        return parentPath.endsWith("/") ? parentPath + name : parentPath + "/" + name;
    }

    @Override
    public String toString() {
        return getPath();
    }
}
