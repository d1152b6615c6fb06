package app.core;

/**
 * One synced item as the pair's sync database recorded it: where it is on each side, and how each
 * side looked when it was last in sync.
 */
public final class ResolvedPath {
    public long id = -1;
    public String localFolder;
    public String localName;
    public long localSize;
    public long localModified;
    public String remoteFolder;
    public String remoteName;
    public String remoteId;
    public long remoteSize;
    public String remoteHash;
    public long remoteModified;
    public long syncedAt;

    public void updateLocal(FileEntry file) {
        localFolder = file.parentPath();
        localName = file.name();
        // Folders store 0 for both size and time.
        localSize = file.isDirectory() ? 0 : file.length();
        localModified = file.isDirectory() ? 0 : file.getModifiedTime();
    }

    public void updateRemote(RemoteEntry entry) {
        remoteFolder = entry.parentPath;
        remoteName = entry.name;
        remoteId = entry.id;
        // Folders keep 0 for size and time; the hash is copied as is, which is null for folders.
        remoteSize = entry.isFolder ? 0 : entry.size;
        remoteHash = entry.contentHash;
        remoteModified = entry.isFolder ? 0 : entry.modifiedTime;
    }

    /** Whether the local file differs from when it was last in sync. */
    public boolean localChanged(FileEntry file) {
        // A change in either size or time counts, so a file touched without edits counts as
        // changed.
        return file.length() != localSize || file.getModifiedTime() != localModified;
    }

    /** Whether the cloud file differs from when it was last in sync. */
    public boolean remoteChanged(RemoteEntry entry) {
        // Hashes decide when both are known, ignoring case ("ABC" matches "abc"); otherwise size
        // and time decide.
        if (remoteHash != null && entry.contentHash != null) {
            return !remoteHash.equalsIgnoreCase(entry.contentHash);
        }
        return entry.size != remoteSize || entry.modifiedTime != remoteModified;
    }
}
