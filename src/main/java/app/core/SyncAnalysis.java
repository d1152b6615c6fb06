package app.core;

import com.cylenex.autosync.sync.FolderPair;
import com.cylenex.autosync.sync.SyncMethod;
import com.cylenex.autosync.syncevent.SyncEventDb;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The analysis of a folder pair's pass: compares the local tree, the cloud tree and the state of
 * the last pass (the pair's SyncDatabase), and fills what the pass then does: the files to
 * download, to upload, to delete on each side, the local files renamed for a conflict, and the
 * folders to look at afterwards.
 */
public final class SyncAnalysis {
    public final SyncEngine engine;
    public final FolderPair settings;
    public final SyncDatabase stateDb;
    public final SyncEventDb eventDb;

    /**
     * Keyed by the path relative to the pair, in the item's own case, e.g. "Docs/a.txt".
     */
    public final Map<String, FileEntry> localItems = new HashMap<>();
    public final Map<String, RemoteEntry> remoteItems = new HashMap<>();
    /** For a conflict: path of the cloud file, relative to the pair, to the relative path its local copy was renamed to. */
    public final Map<String, String> renamedLocal = new HashMap<>();
    public final ArrayList<RemoteEntry> toDownload = new ArrayList<>();
    public final ArrayList<FileEntry> toUpload = new ArrayList<>();
    public final ArrayList<FileEntry> toDeleteLocal = new ArrayList<>();
    public final ArrayList<RemoteEntry> toDeleteRemote = new ArrayList<>();
    /** The folders of the pair, relative to it ("" is the pair's folder itself). */
    public final ArrayList<String> folders = new ArrayList<>();
    /**
     * Holds the lower-cased relative paths already handled; a later item that differs only in case
     * is skipped.
     */
    public final HashSet<String> processedItems = new HashSet<>();

    public SyncAnalysis(SyncEngine engine, FolderPair settings, SyncDatabase stateDb, SyncEventDb eventDb) {
        this.engine = engine;
        this.settings = settings;
        this.stateDb = stateDb;
        this.eventDb = eventDb;
    }

    /** The path without a trailing slash, so that the pair's own folder ("/Docs/" + "") is "/Docs". */
    private static String withoutTrailingSlash(String path) {
        // length > 1 keeps the path "/" as it is.
        return path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

    public String resolveLocalPath(String path) {
        return withoutTrailingSlash(path);
    }

    public String resolveLocalFolder(String path) {
        return withoutTrailingSlash(path);
    }

    public String resolveRemotePath(String path) {
        return withoutTrailingSlash(path);
    }

    public String resolveRemoteFolder(String path) {
        return withoutTrailingSlash(path);
    }

    public void analyze(String localRoot, String remoteRoot) throws Exception {
        // File.getPath normalises the local root, e.g. it drops a trailing slash. The relative
        // path "" marks the pair's own folder.
        analyzeFolder(new File(localRoot).getPath(), remoteRoot, "");
    }

    private void analyzeFolder(String localPath, String remotePath, String relativePath) throws Exception {
        // Checked once per folder, so a cancel stops the walk before the next listing.
        engine.throwIfCancelled();
        // Added before descending, so in folders a parent always comes before its subfolders.
        folders.add(relativePath);
        Map<String, FileEntry> local = listLocal(localPath);
        Map<String, RemoteEntry> remote = new LinkedHashMap<>();
        List<RemoteEntry> remoteList = engine.listRemoteDir(remotePath, true);
        // A null cloud listing counts as an empty folder, so every local item in it looks absent
        // from the cloud.
        if (remoteList != null) {
            for (RemoteEntry entry : remoteList) {
                // Keyed by the lower-cased name, so "A.txt" on the phone and "a.txt" in the cloud
                // pair up. Of two cloud names that differ only in case, the later one wins.
                remote.put(entry.name.toLowerCase(Locale.ROOT), entry);
            }
        }
        // The union of both sides' names; a HashSet, so items are visited in no fixed order.
        HashSet<String> names = new HashSet<>(local.keySet());
        names.addAll(remote.keySet());
        for (String key : names) {
            FileEntry file = local.get(key);
            RemoteEntry entry = remote.get(key);
            // When both sides have the item, the local name's case is used.
            String name = file != null ? file.name() : entry.name;
            String childRelative = relativePath.isEmpty() ? name : relativePath + "/" + name;
            // A relative path seen before in any case is skipped, so one item is never analysed
            // twice.
            if (!processedItems.add(childRelative.toLowerCase(Locale.ROOT))) {
                continue;
            }
            if (file != null) {
                localItems.put(childRelative, file);
            }
            if (entry != null) {
                remoteItems.put(childRelative, entry);
            }
            boolean localFolder = file != null && file.isDirectory();
            boolean remoteFolder = entry != null && entry.isFolder;
            if (localFolder || remoteFolder) {
                // Descends only when neither side is a plain file. A folder on one side facing a
                // file on the other is neither descended into nor synced. With isExcludeSubdirs,
                // no folder is descended into.
                if (!settings.isExcludeSubdirs() && (file == null || localFolder) && (entry == null || remoteFolder)) {
                    // A side that lacks the folder gets the path it would have; the cloud path
                    // gains a slash only if it has none.
                    analyzeFolder(file != null ? file.path : new File(localPath, name).getPath(),
                            entry != null ? entry.getPath() : (remotePath.endsWith("/") ? remotePath : remotePath + "/") + name,
                            childRelative);
                }
                continue;
            }
            if (file == null && new File(localPath, name).exists()) {
                continue; // on the phone but left out by the pair's rules: not a local deletion
            }
            analyzeFile(file, entry, childRelative);
        }
    }

    private Map<String, FileEntry> listLocal(String localPath) {
        Map<String, FileEntry> local = new LinkedHashMap<>();
        FileEntry[] files = new FileEntry(localPath).listFiles(null);
        // A null listing counts as an empty folder.
        if (files != null) {
            for (FileEntry file : files) {
                // Names starting with ".#" are skipped before any setting is consulted.
                if (file.name().startsWith(".#") || !settings.shouldSyncFile(file)) {
                    continue;
                }
                // Folders are filtered only for hidden names; files go through the pair's include
                // rules on their full path.
                if (file.isDirectory() ? settings.shouldSkipHiddenFiles() && file.name().startsWith(".") : !settings.isPathIncluded(file.path)) {
                    continue;
                }
                // Lower-cased, to match the cloud map's keys.
                local.put(file.name().toLowerCase(Locale.ROOT), file);
            }
        }
        return local;
    }

    /** Decides what happens to one file that is on at least one side. */
    private void analyzeFile(FileEntry file, RemoteEntry entry, String relativePath) throws Exception {
        SyncMethod method = settings.getSyncMethod();
        // The last pass's state is looked up by the local side when there is one, otherwise by the
        // cloud side.
        ResolvedPath state = file != null ? stateDb.findByLocalPath(file.parentPath(), file.name())
                : stateDb.findByRemotePath(entry.parentPath, entry.name);
        if (file != null && entry != null) {
            // No state means there is no last pass to compare with, so both sides count as
            // changed.
            boolean localChanged = state == null || state.localChanged(file);
            boolean remoteChanged = state == null || state.remoteChanged(entry);
            if (!localChanged && !remoteChanged) {
                // When neither side changed, only the then-delete methods act, and only after the
                // waiting days.
                if (method == SyncMethod.UPLOAD_THEN_DELETE && waitIsOver(state)) {
                    toDeleteLocal.add(file);
                } else if (method == SyncMethod.DOWNLOAD_THEN_DELETE && waitIsOver(state)) {
                    toDeleteRemote.add(entry);
                }
                return;
            }
            // Checked before a direction is chosen, so identical content only records the sync
            // state and transfers nothing.
            if (hasSameContent(file, entry)) {
                markInSync(file, entry);
                return;
            }
            if (method == SyncMethod.TWO_WAY) {
                // Both sides changed since the last pass, so neither may overwrite the other.
                if (localChanged && remoteChanged) {
                    renameForConflict(file, entry, relativePath);
                } else if (localChanged) {
                    toUpload.add(file);
                } else {
                    toDownload.add(entry);
                }
            } else if (method.canUpload()) {
                toUpload.add(file);
            } else {
                toDownload.add(entry);
            }
        } else if (file != null) {
            // The file is only on the phone. DOWNLOAD_MIRROR always deletes it; TWO_WAY deletes it
            // only if it was synced before, as that means the cloud copy was deleted.
            if (state != null && (method == SyncMethod.TWO_WAY || method == SyncMethod.DOWNLOAD_MIRROR)
                    || state == null && method == SyncMethod.DOWNLOAD_MIRROR) {
                toDeleteLocal.add(file);
            } else if (method.canUpload() && (state == null || method != SyncMethod.TWO_WAY)) {
                toUpload.add(file);
            }
        } else {
            // The same rule for an item only in the cloud: UPLOAD_MIRROR always deletes it there,
            // TWO_WAY only if it was synced before.
            if (state != null && (method == SyncMethod.TWO_WAY || method == SyncMethod.UPLOAD_MIRROR)
                    || state == null && method == SyncMethod.UPLOAD_MIRROR) {
                toDeleteRemote.add(entry);
            } else if (method.canDownload() && (state == null || method != SyncMethod.TWO_WAY)) {
                toDownload.add(entry);
            }
        }
    }

    /** Whether an item in sync has been kept for the pair's waiting days before it is deleted. */
    private boolean waitIsOver(ResolvedPath state) {
        // Converts days to milliseconds in long arithmetic, e.g. 7 days is 604,800,000 ms; 24L
        // keeps the product from overflowing int.
        return System.currentTimeMillis() - state.syncedAt >= settings.getWaitBeforeDelete() * 24L * 3600 * 1000;
    }

    /**
     * Both sides changed: the local file is kept under a new name and uploaded, and the cloud
     * file is downloaded under the old one. If both turn out the same, the download removes the
     * renamed copy again (SyncExecutor.removeFalseConflict).
     */
    private void renameForConflict(FileEntry file, RemoteEntry entry, String relativePath) {
        String name = file.name();
        // dot > 0 keeps a name with a leading dot, like ".profile", whole and without an
        // extension.
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String extension = dot > 0 ? name.substring(dot) : "";
        // "report.pdf" becomes "report (conflict).pdf", then "report (conflict 2).pdf" and upward
        // while those exist.
        File renamed = new File(file.parentPath(), base + " (conflict)" + extension);
        for (int i = 2; renamed.exists(); i++) {
            renamed = new File(file.parentPath(), base + " (conflict " + i + ")" + extension);
        }
        // If the rename fails, nothing is queued for this item in this pass.
        if (!file.renameTo(renamed.getPath())) {
            Logger.error("Can't rename {} for a conflict", file.path);
            return;
        }
        Logger.warn("Conflict: {} renamed to {}", file.path, renamed.getPath());
        // Builds the copy's relative path, e.g. "Docs/a.txt" maps to "Docs/a (conflict).txt"; a
        // top-level file has no parent and maps to the name alone.
        String parent = new File(relativePath).getParent();
        renamedLocal.put(relativePath, parent == null ? renamed.getName() : parent + "/" + renamed.getName());
        // Uploads the renamed copy and downloads the cloud file to the freed original name.
        toUpload.add(new FileEntry(renamed));
        toDownload.add(entry);
    }

    public boolean hasSameContent(FileEntry file, RemoteEntry entry) {
        // A size mismatch or a missing cloud hash counts as different, and the file is not read.
        if (file.length() != entry.size || entry.contentHash == null) {
            return false;
        }
        // The hex case may differ between the two sides, so the hashes are compared ignoring case.
        return entry.contentHash.equalsIgnoreCase(engine.getRemoteClient().computeMd5(file));
    }

    /** Records a file that is the same on both sides as in sync. */
    public void markInSync(FileEntry file, RemoteEntry entry) {
        // Reuses the state found for the local path, so that same record is what gets saved back.
        ResolvedPath state = stateDb.findByLocalPath(file.parentPath(), file.name());
        if (state == null) {
            state = new ResolvedPath();
        }
        state.updateLocal(file);
        state.updateRemote(entry);
        // syncedAt starts the wait that waitIsOver measures.
        state.syncedAt = System.currentTimeMillis();
        stateDb.save(state);
    }
}
