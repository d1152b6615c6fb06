package app.core;

import com.cylenex.autosync.sync.remote.RemoteException;

import java.util.ArrayList;

/** A connection to one cloud account's storage. */
public abstract class RemoteConnection {

    public abstract ArrayList getRootEntries();

    public abstract ArrayList<RemoteEntry> listEntries(String remotePath, boolean foldersOnly) throws RemoteException;

    public abstract void deletePermanently(String remotePath) throws RemoteException;

    public abstract void deleteFile(String remotePath) throws RemoteException;

    /**
     * The same as uploadFile; this method is final, so subclasses override uploadFile instead.
     */
    public final RemoteEntry upload(RemoteEntry parent, FileEntry localFile, RemoteEntry existing, ProgressCallback progressCallback) throws RemoteException {
        return uploadFile(parent, localFile, existing, progressCallback);
    }

    /** The delete that is not permanent, as the sync engine names it. */
    public final void trash(String remotePath) throws RemoteException {
        // Goes to deleteFile, never to deletePermanently.
        deleteFile(remotePath);
    }

    public abstract RemoteEntry uploadFile(RemoteEntry parent, FileEntry localFile, RemoteEntry existing, ProgressCallback progressCallback) throws RemoteException;

    public abstract long refreshRemoteEntryCache() throws RemoteException;

    public abstract RemoteEntry findEntry(String remotePath, boolean folderOnly) throws RemoteException;

    /** The folder at the path, or null when there is none. */
    public RemoteEntry getFolder(String remotePath) throws RemoteException {
        return findEntry(remotePath, true);
    }

    /** Forgets the entries found while navigating, so that the next lookups ask the cloud. */
    public abstract void invalidateCache();

    public abstract String computeMd5(FileEntry localFile);

    /**
     * How a remote path is shown: "/" is My Drive, and an item of a virtual folder
     * ("/Starred:Photos") is shown inside that folder ("/Starred/Photos").
     */
    public static String toDisplayPath(String path) {
        // Searches from index 1 to skip the leading slash; only a colon in the first segment
        // counts.
        int slash = path.indexOf('/', 1);
        int colon = (slash < 0 ? path : path.substring(0, slash)).indexOf(':');
        // "/Starred:Photos/a" gives "/Starred/Photos/a", while "/" and "/a/b:c" stay unchanged.
        return colon < 0 ? path : path.substring(0, colon) + "/" + path.substring(colon + 1);
    }

    /** Kotlin's require(): a false condition is a caller's error. */
    protected static void require(boolean condition) {
        if (!condition) {
            // The same message as Kotlin's require without a lazy message.
            throw new IllegalArgumentException("Failed requirement.");
        }
    }
}
