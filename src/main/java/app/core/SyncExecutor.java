/*
 * Carries out the individual sync operations for one folder pair: deleting local files and
 * folders, downloading a remote file into place, uploading a local file, and removing conflict
 * copies that turn out to be byte-identical. Each successful operation saves or deletes the item's
 * SyncDatabase row, increments a counter on the SyncState object under that object's lock, and
 * records a SyncEventDb event. downloadFile wraps downloadRemoteFile followed by
 * removeFalseConflict and turns most failures into recorded events. uploadLocalFile calls
 * findRemoteDuplicate and shares a caller-owned cache of remote parent folders.
 */
package app.core;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.MediaStore;

import com.cylenex.autosync.sync.FolderPair;
import com.cylenex.autosync.sync.SyncMethod;
import com.cylenex.autosync.sync.remote.NonFatalRemoteException;
import com.cylenex.autosync.sync.remote.RemoteException;
import com.cylenex.autosync.sync.remote.SkipGoogleDocsRemoteException;
import com.cylenex.autosync.syncevent.SyncEventDb;
import com.cylenex.drive.DriveConnection;
import com.cylenex.drive.FileDownloader;
import com.cylenex.drivesync.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;
import kotlin.text.StringsKt;

public final class SyncExecutor {
    /**
     * Matches names of one or more characters drawn only from ASCII letters, digits, dash,
     * underscore, dot and space; an empty string does not match because of the plus quantifier.
     */
    public static final Pattern VALID_NAME_PATTERN = Pattern.compile("^[-_. a-zA-Z0-9]+$");
    public final SyncEngine engine;
    public final FolderPair folderPair;
    public final SyncDatabase stateDb;
    public final RemoteConnection remoteClient;
    public final SyncEventDb eventDb;
    public final Context context;
    /**
     * Counters on this object are shared with other code through SyncState's getInstance, so every
     * increment below is done while synchronized on it.
     */
    public final SyncState progress;
    /**
     * Selects which download size limit applies: the Wi-Fi limit when true, the mobile-data limit
     * otherwise.
     */
    public final boolean onWifi;

    public SyncExecutor(SyncEngine engine, FolderPair settings, SyncDatabase stateDb, SyncEventDb eventDb, boolean onWifi) {
        this.engine = engine;
        this.folderPair = settings;
        this.stateDb = stateDb;
        this.eventDb = eventDb;
        this.onWifi = onWifi;
        Context localContext = AppContext.context;
        if (localContext == null) {
            AppLog.error("AppContext.get() should never return null");
            // Throwing null raises a NullPointerException, so construction fails outright when no
            // application context has been set.
            throw null;
        }
        this.context = localContext;
        this.progress = SyncState.Companion.getInstance();
        // The remote client is fetched once from the engine and reused for all uploads, downloads,
        // hash computations and remote deletions made through this executor.
        this.remoteClient = engine.getRemoteClient();
    }

    /**
     * Deletes a file or directory tree depth-first and returns how many entries were removed,
     * counting directories as well as files. For example, a directory holding two files and one
     * empty subdirectory returns 4: the two files, the subdirectory through the recursive call,
     * and then the directory itself. Each removed entry also has its MediaStore rows and its
     * SyncDatabase row deleted, and event 602 is recorded for it. A path that does not exist
     * returns 0.
     */
    public int deleteLocalFiles(FileEntry file) {
        int deletedFiles = 0;
        if (!file.exists()) {
            return 0;
        }
        if (file.isDirectory()) {
            FileEntry[] children = file.listFiles(null);
            if (children == null) {
                // A null listing is treated as an empty directory, so the method still goes on to
                // delete the directory itself.
                children = new FileEntry[0];
            }
            for (int i = 0; i < children.length; i++) {
                FileEntry child;
                try {
                    child = children[i];
                } catch (ArrayIndexOutOfBoundsException e) {
                    ErrorLog.report(e.getMessage());
                    return 0;
                }
                if (child.isDirectory()) {
                    // Subdirectories are handled by recursion, which deletes their contents and
                    // then the subdirectory itself and returns its own count.
                    deletedFiles += deleteLocalFiles(child);
                } else if (child.delete()) {
                    String path = child.path;
                    String filePath = new File(path).getAbsolutePath();
                    String[] delWhere = {filePath};
                    Context localContext = AppContext.context;
                    if (localContext == null) {
                        AppLog.error("AppContext.get() should never return null");
                        return 0;
                    }
                    // MediaStore rows are matched on the absolute path in the _data column, so the
                    // audio, image and video indexes stop listing the deleted file.
                    ContentResolver cr = localContext.getContentResolver();
                    cr.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_data=?", delWhere);
                    cr.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?", delWhere);
                    cr.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data=?", delWhere);
                    Logger.info("Deleted local file {}", path);
                    deletedFiles++;
                    // The state row is looked up by parent path and name, the same key used when a
                    // download or upload saves it.
                    ResolvedPath syncDataItem = stateDb.findByLocalPath(child.getParentPath(), child.getName());
                    if (syncDataItem != null) {
                        stateDb.delete(syncDataItem);
                    }
                    SyncEventDb.record(eventDb, folderPair, 602, child.path, null, -1, null);
                }
            }
        }
        // A plain file reaches this point without entering the loop. A directory reaches it only
        // after its children have been processed above.
        if (file.delete()) {
            String path = file.path;
            Logger.info("Deleted local file/dir {}", path);
            String filePath = new File(path).getAbsolutePath();
            String[] delWhere = {filePath};
            Context localContext = AppContext.context;
            if (localContext != null) {
                ContentResolver cr = localContext.getContentResolver();
                cr.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_data=?", delWhere);
                cr.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?", delWhere);
                cr.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data=?", delWhere);
                ResolvedPath syncDataItem = stateDb.findByLocalPath(file.getParentPath(), file.getName());
                if (syncDataItem != null) {
                    stateDb.delete(syncDataItem);
                }
                SyncEventDb.record(eventDb, folderPair, 602, file.path, null, -1, null);
                deletedFiles++;
            } else {
                AppLog.error("AppContext.get() should never return null");
                return 0;
            }
        }
        return deletedFiles;
    }

    /**
     * Handles a remote file that was downloaded over a path whose previous local file had been
     * renamed aside as a conflict copy. renamedLocal maps the relative remote path to the relative
     * path of that renamed copy. When the downloaded file and the copy have identical bytes, the
     * copy is deleted and dropped from both renamedLocal and the caller's files list. Nothing
     * happens when no renamed copy is registered for this path.
     */
    public void removeFalseConflict(RemoteEntry entry, ArrayList files, Map renamedLocal) throws IOException {
        String remotePath = entry.getPath();
        String relPath = folderPair.getRelativeRemotePath(remotePath);
        String relLocalPath = (String) renamedLocal.get(relPath);
        if (relLocalPath == null) {
            return;
        }
        // The downloaded file is expected under its remote relative path inside the local folder,
        // and the renamed copy under its recorded relative path.
        File remoteDoc = new File(PathJoiner.join(folderPair.getLocalFolderWithSlash(), relPath));
        File localDoc = new File(PathJoiner.join(folderPair.getLocalFolderWithSlash(), relLocalPath));
        boolean remoteFileExists = remoteDoc.exists();
        boolean localFileExists = localDoc.exists();
        boolean filesAreSame = remoteFileExists == localFileExists;
        // Contents are compared only when both files exist. Equal lengths are a cheap
        // precondition, and the byte loop then confirms the match.
        if (remoteFileExists && filesAreSame) {
            if (remoteDoc.isDirectory() || localDoc.isDirectory()) {
                // A directory on either side ends the method without deleting anything.
                WarnLog.warn("Can't compare directories, only files");
                return;
            }
            if (remoteDoc.length() == localDoc.length()) {
                InputStream remoteIn = null;
                InputStream localIn = null;
                try {
                    remoteIn = new FileInputStream(remoteDoc);
                    localIn = new FileInputStream(localDoc);
                    BufferedInputStream bufferedRemote = new BufferedInputStream(remoteIn);
                    BufferedInputStream bufferedLocal = new BufferedInputStream(localIn);
                    int ch = bufferedRemote.read();
                    // Reads both streams one byte at a time in step and stops at the first
                    // differing byte.
                    while (-1 != ch) {
                        if (ch != bufferedLocal.read()) {
                            filesAreSame = false;
                            break;
                        }
                        ch = bufferedRemote.read();
                    }
                    // After the remote stream ends, any byte still left in the local stream means
                    // the local copy is longer, so the files do not match.
                    if (bufferedLocal.read() != -1) {
                        filesAreSame = false;
                    }
                }
                finally {
                    // Closing the raw streams in finally releases both file handles even if a read
                    // throws; the buffered wrappers hold no other resources.
                    if (remoteIn != null) remoteIn.close();
                    if (localIn != null) localIn.close();
                }
            } else {
                filesAreSame = false;
            }
        }

        if (filesAreSame) {
            Logger.warn("False conflict detected: {}", localDoc.getPath());
            FileEntry conflictEntry = new FileEntry(localDoc);
            conflictEntry.delete();
            // Removing the mapping stops later steps from treating this path as a renamed
            // conflict.
            renamedLocal.remove(relPath);
            Iterator it = files.iterator();
            while (it.hasNext()) {
                FileEntry listed = (FileEntry) it.next();
                if (TextHelpers.isSamePath(listed.path, localDoc.getPath())) {
                    // Only the first matching entry is removed, and the loop breaks right after
                    // the removal so the iterator is never advanced over the modified list.
                    files.remove(listed);
                    break;
                }
            }


        }

    }

    /**
     * Downloads one remote file to a temporary file, checks it, and moves it into its local
     * location, then updates the state row, the download counter and the event log. When
     * deleteRemoteAfter is true and no deletion delay is configured, it also deletes the remote
     * file. The method skips oversized files, refuses to download when local storage is short, and
     * throws NonFatalRemoteException for recoverable per-file failures.
     */
    public void downloadRemoteFile(SyncTask task, RemoteEntry remoteFile, boolean deleteRemoteAfter) throws RemoteException, IOException {
        long maxDownloadSize;
        if (onWifi) {
            maxDownloadSize = folderPair.getEffectiveDownloadLimit();
        } else {
            maxDownloadSize = folderPair.getEffectiveDownloadLimit3g();
        }
        // A limit of zero or less disables the size check. A file over a positive limit is skipped
        // with event 732 and no exception.
        if (maxDownloadSize > 0 && remoteFile.size > maxDownloadSize) {
            Logger.warn("{} too large {}, skip", remoteFile.getPath(), Analytics.formatSize(remoteFile.size));
            SyncEventDb.record(eventDb, folderPair, 732, null, remoteFile.getPath(), remoteFile.size, null);
        } else {
            // 268435456 bytes (256 MB) are kept free on the device
            long freeSpace = Analytics.getFreeSpace(folderPair.getLocalFolderWithSlash());
            // For example, with 300 MB free and a 100 MB file, the first check passes because 300
            // MB is at least 256 MB, but 300 MB is below 256 + 100 = 356 MB, so the second branch
            // rejects this file. A negative free-space value skips both checks.
            if (freeSpace >= 0 && freeSpace < 268435456L) {
                Logger.error("Device storage is almost full, only {} bytes left", freeSpace);
                SyncEventDb.addMessage(context.getString(R.string.message_device_storage_is_full));
                // Full storage is raised as a general exception through sneakyThrow, so it is not
                // a NonFatalRemoteException and so is not handled by downloadFile's per-file catch
                // for that type.
                throw sneakyThrow(new Exception("Device storage is almost full"));
            } else if (freeSpace >= 0 && freeSpace < 268435456L + remoteFile.size) {
                Logger.error("Not enough free space to store new file ({} bytes), only {} bytes left", remoteFile.size, freeSpace);
                SyncEventDb.addMessage(String.format(context.getString(R.string.message_not_enough_free_space_to_download_new_file), Analytics.formatSize(remoteFile.size)));
                throw new NonFatalRemoteException("Not enough free space to save new file");
            } else {
                Logger.info("Downloading {} {} bytes ...", new Object[]{remoteFile.getPath(), remoteFile.size});
                long startTime = System.currentTimeMillis();
                FileEntry localEntry = new FileEntry(folderPair.computeLocalPath(remoteFile.getPath(), stateDb));
                // The analyzer may map the computed parent folder to a different existing folder,
                // in which case the entry is rebuilt under that folder with the same file name.
                String newParentPath = engine.getAnalyzer().resolveLocalFolder(localEntry.getParentPath());
                if (!newParentPath.equals(localEntry.getParentPath())) {
                    localEntry = new FileEntry(new File(newParentPath, localEntry.getName()));
                }
                File localFile = localEntry.file;
                String localPath = localEntry.path;
                FileEntry localParent;
                // The parent entry is built from whichever backing the local entry has: a
                // java.io.File, a document file, or only a path string.
                if (localFile != null) {
                    File localParentObject = localFile.getParentFile();
                    // Calling getClass forces a NullPointerException right away if there is no
                    // parent, instead of a null slipping into the FileEntry.
                    localParentObject.getClass();
                    String parentPath = localParentObject.getPath();
                    parentPath.getClass();
                    localParent = new FileEntry(localParentObject, parentPath);
                } else if (localEntry.documentFile != null) {
                    String parentPath = new File(localPath).getParent();
                    parentPath.getClass();
                    localParent = new FileEntry(parentPath, localEntry.documentFile.getParentFile());
                } else {
                    String parentPath = new File(localPath).getParent();
                    parentPath.getClass();
                    localParent = new FileEntry(parentPath);
                }
                if (!localParent.exists()) {
                    // Checking exists again after a failed mkdirs accepts the case where the
                    // folder was created by someone else in between.
                    if (!localParent.mkdirs() && !localParent.exists()) {
                        String errorMsg = PathJoiner.concat("Can't create local folder: ", localParent.path);
                        throw new NonFatalRemoteException(errorMsg);
                    }
                } else if (!localParent.isDirectory()) {
                    String errorMsg = PathJoiner.concat("Expected this to be a folder but it is not: ", localParent.path);
                    throw new NonFatalRemoteException(errorMsg);
                }

                // Checks whether the local parent folder path matches one of the registered keys or the saved path
                String localParentLower = localParent.path.toLowerCase(Locale.getDefault());

                // Parent folders whose path contains, case-insensitively, any key from the
                // settings map or the saved path are probed for write access. Other folders are
                // assumed writable and skip the probe.
                boolean pathCheck = false;
                for (String key : AppSettingsHelper.getInstance().getMap().keySet()) {
                    String keyLower = key.toLowerCase(Locale.getDefault());
                    if (StringsKt.contains(localParentLower, keyLower, false)) {
                        pathCheck = true;
                        break;
                    }
                }

                if (!pathCheck) {
                    String savedPath = PreferenceUtils.getSavedPath();
                    if (savedPath != null) {
                        savedPath = savedPath.toLowerCase(Locale.getDefault());
                        pathCheck = StringsKt.contains(localParentLower, savedPath, false);
                    }
                }

                // If so, checks whether the local parent folder is writable
                boolean noWriteAccess = false;

                if (pathCheck) {
                    // The probe creates a file, or deletes it if it is already there, and treats a
                    // failure or IOException as no write access. The finally block removes the
                    // probe file in every case.
                    File testFile = new File(localParent.path, ".#ttxwrite.tst");
                    try {
                        if (testFile.exists()) {
                            noWriteAccess = !testFile.delete();
                        } else {
                            noWriteAccess = !testFile.createNewFile();
                        }
                    } catch (IOException e) {
                        noWriteAccess = true;
                    } finally {
                        if (testFile.exists()) {
                            testFile.delete();
                        }
                    }
                }

                // The temporary name adds a ".#" prefix and a ".tmp" suffix to the target file
                // name.
                String tmpFilename = PathJoiner.formatName(".#", localEntry.getName(), ".tmp");

                File tmpFile;
                // Without write access the temp file goes to the SD card if it has room, and
                // otherwise to the fallback temp directory. Room means at least twice the file
                // size plus 256 MB; a 50 MB file needs 356 MB. A free-space reading of zero or
                // less is not treated as too small.
                if (noWriteAccess) {
                    File tmpDir = Analytics.findSdCard();
                    if (tmpDir != null) {
                        long sdFreeSpace = Analytics.getFreeSpace(tmpDir.getPath());
                        if (sdFreeSpace > 0 && sdFreeSpace < 2 * remoteFile.size + 268435456L) {
                            tmpDir = null;
                        }
                    }
                    if (tmpDir == null) {
                        tmpDir = Analytics.getFallbackTempDir();
                    }
                    tmpFile = new File(tmpDir, tmpFilename);
                } else {
                    tmpFile = new File(localParent.path, tmpFilename);
                }

                // Before downloading, a local file already recorded with the same content hash is
                // reused. It must still exist, have the remote size, and hash to the same MD5
                // (compared case-insensitively) before its bytes are copied into the temp file.
                boolean reuseLocal = false;
                if (remoteFile.contentHash != null) {
                    ResolvedPath dbItem = stateDb.findByHash(remoteFile.contentHash);
                    if (dbItem != null) {
                        File f = new File(dbItem.localFolder, dbItem.localName);
                        FileEntry localDuplicateFile = new FileEntry(f);
                        if (localDuplicateFile.exists()) {
                            if (localDuplicateFile.length() == remoteFile.size) {
                                String md5sum = remoteClient.computeMd5(localDuplicateFile);
                                if (StringsKt.equals(remoteFile.contentHash, md5sum, true)) {
                                    InputStream in = localDuplicateFile.openInputStream();
                                    OutputStream out = new FileOutputStream(tmpFile);

                                    byte[] buffer = new byte[8192];
                                    int read;
                                    try {
                                        while ((read = in.read(buffer)) != -1) {
                                            out.write(buffer, 0, read);
                                        }
                                    } finally {
                                        in.close();
                                        out.close();
                                    }
                                    Logger.info("Reused local file with the same content hash: {}", localDuplicateFile.path);
                                    reuseLocal = true;
                                }
                            }
                        }
                    }
                }

                ProgressCallback progressCallback = new ProgressCallback(task, 2);
                // The network download runs only when no local duplicate was copied. Any
                // non-remote exception from the downloader is wrapped in RemoteException so
                // callers deal with a single exception type.
                if (!reuseLocal) {
                    DriveConnection connection = (DriveConnection) remoteClient;
                    try {
                        new FileDownloader(connection).downloadFile(remoteFile, tmpFile, progressCallback);
                    } catch (RemoteException e) {
                        throw e;
                    } catch (Exception e) {
                        throw new RemoteException(e);
                    }
                }

                if (tmpFile.exists()) {
                    long fileSize = tmpFile.length();
                    // The temp file is accepted only if its length equals the remote size. When
                    // the remote reports a content hash, the MD5 must also match, though a null
                    // local MD5 skips the hash check.
                    if (remoteFile.size == fileSize) {

                        if (remoteFile.contentHash != null) {
                            String md5sum = remoteClient.computeMd5(new FileEntry(tmpFile));
                            if (md5sum != null && !StringsKt.equals(remoteFile.contentHash, md5sum, true)) {
                                Logger.error("File content hash mismatch: {}. Expected: {}, actual: {}", remoteFile.name, remoteFile.contentHash, md5sum);
                                throw new NonFatalRemoteException("File content hash mismatch");
                            }
                        }

                        boolean isSame;
                        try {
                            // If the existing local file already has the same content, it is left
                            // in place and the temp file is deleted, but the state row and the
                            // download counter are still updated below.
                            isSame = Analytics.isSameContent(localEntry, tmpFile);
                        } catch (IOException e) {
                            Logger.error("Can't compare file contents: {} <=> {}", localPath, tmpFile.getPath());
                            isSame = false;
                        }

                        if (!isSame) {
                            // When the temp file lies in another directory because of missing
                            // write access, its bytes are copied into the local entry's output
                            // stream instead of renamed. This path also deletes the old local file
                            // and its state row first, and removes the temp file in finally
                            // whether or not the copy succeeds.
                            if (noWriteAccess) {
                                if (localEntry.exists()) {
                                    if (!localEntry.delete()) {
                                        Logger.warn("Can't delete existing old {}", localPath);
                                    } else {
                                        Logger.info("Deleted existing old {}", localPath);
                                        ResolvedPath oldItem = stateDb.findByRemotePath(remoteFile.parentPath, remoteFile.name);
                                        if (oldItem != null) {
                                            stateDb.delete(oldItem);
                                        }
                                    }
                                }

                                try {
                                    InputStream fis = new FileInputStream(tmpFile);
                                    OutputStream os = null;
                                    byte[] buf = new byte[8192];

                                    try {
                                        os = localEntry.openOutputStream();
                                        int len;
                                        while ((len = fis.read(buf)) != -1) {
                                            os.write(buf, 0, len);
                                        }
                                    } finally {
                                        fis.close();
                                        if (os != null) os.close();
                                    }
                                } catch (Exception e) {
                                    throw new NonFatalRemoteException(e);
                                } finally {
                                    tmpFile.delete();
                                }

                                // A copy whose length differs from the temp file's length is
                                // deleted and reported, so no partial file stays in place.
                                if (localEntry.length() != fileSize) {
                                    String errorMsg = "Can't save " + localPath + ", expected size: " + fileSize + " bytes, actual: " + localEntry.length() + " bytes";
                                    localEntry.delete();
                                    Logger.error("{}", errorMsg);
                                    throw new NonFatalRemoteException(errorMsg);
                                }
                            } else {
                                // The old file is deleted before renameTo because the rename is
                                // not relied on to replace an existing target.
                                if (localEntry.exists()) {
                                    localEntry.delete();
                                }

                                if (!tmpFile.renameTo(new File(localPath))) {
                                    String errorMsg = String.format(Locale.US, "Can't rename temp file to real filename after download: %s => %s", tmpFile.getPath(), localPath);
                                    Logger.error("{}", errorMsg);
                                    throw new NonFatalRemoteException(errorMsg);
                                }
                            }

                            if (remoteFile.modifiedTime > 0) {
                                long lastModified = remoteFile.modifiedTime;
                                // Only entries backed by a java.io.File can have their time set
                                // here. A document-backed entry always logs the warning.
                                boolean modifiedSet = localFile != null ? localFile.setLastModified(lastModified) : false;

                                if (!modifiedSet) {
                                    Logger.warn("Fail to setLastModified for {}", localPath);
                                }
                            }

                            File file = new File(localPath);
                            File folder = file.getParentFile();

                            File noMedia;
                            // Walks up from the file's folder toward the root. A .nomedia file in
                            // any ancestor ends the walk without a media scan; reaching the root
                            // without finding one starts a MediaScanner for the file. A missing
                            // context returns at this point, skipping the counter, the state row
                            // and the event below.
                            while (true) {
                                if (folder == null) {
                                    Context context = AppContext.context;
                                    if (context == null) {
                                        AppLog.error("AppContext.get() should never return null");
                                        return;
                                    }
                                    new MediaScanner(context, file);
                                    break;
                                }

                                noMedia = new File(folder, ".nomedia");
                                if (noMedia.exists()) {
                                    break;
                                }

                                folder = folder.getParentFile();
                            }
                        } else {
                            Logger.info("Downloaded file is same as local file {}", localPath);
                            tmpFile.delete();
                        }

                        SyncState stats = this.progress;
                        synchronized (stats) { ++stats.downloadedCount; }

                        SyncDatabase itemStore = this.stateDb;
                        // The existing row is found by remote parent and name so that a
                        // re-download updates it instead of adding a duplicate row.
                        ResolvedPath existingItem = itemStore.findByRemotePath(remoteFile.parentPath, remoteFile.name);
                        ResolvedPath syncItem;
                        if (existingItem == null) {
                            syncItem = new ResolvedPath();
                        } else {
                            syncItem = existingItem;
                        }

                        syncItem.updateLocal(localEntry);
                        syncItem.updateRemote(remoteFile);
                        syncItem.syncedAt = System.currentTimeMillis();
                        itemStore.save(syncItem);

                        SyncEventDb.record(eventDb, folderPair, 501, localEntry.path, remoteFile.getPath(), remoteFile.size, null);
                        // The remote copy is deleted right away only when the wait-before-delete
                        // setting is zero or less. A remote file that no longer exists is not
                        // deleted, but its state row is still removed and the deletion counted.
                        if (deleteRemoteAfter && folderPair.getWaitBeforeDelete() <= 0) {
                            try {
                                if (((DriveConnection) remoteClient).findEntry(remoteFile.getPath(), false) != null) {
                                    if (folderPair.isRemotePermanentDelete()) {
                                        remoteClient.deletePermanently(remoteFile.getPath());
                                    } else {
                                        remoteClient.deleteFile(remoteFile.getPath());
                                    }
                                }

                                existingItem = stateDb.findByRemotePath(remoteFile.parentPath, remoteFile.name);
                                if (existingItem != null) {
                                    stateDb.delete(existingItem);
                                }

                                synchronized (stats) { ++stats.deletedRemoteCount; }

                                SyncEventDb.record(eventDb, folderPair, 601, null, remoteFile.getPath(), remoteFile.size, null);
                            } catch (RemoteException e) {
                                Logger.error("Failed to delete remote {}", remoteFile.getPath(), e);

                                // A failed remote deletion is recorded as an account-level failure
                                // and swallowed, so the completed download still stands.
                                SyncEventDb.recordFailure(((DriveConnection) remoteClient).driveAccount, 102, e.getLocalizedMessage());
                            }
                        }

                        long elapsed = System.currentTimeMillis() - startTime;
                        // Speed is bytes times 1000 divided by milliseconds. For example,
                        // 5,000,000 bytes in 2000 ms gives 2,500,000 bytes per second, and
                        // Math.max keeps a transfer under 1 ms from dividing by zero.
                        Logger.info("Downloaded {} {} bytes {}ms {}", new Object[]{remoteFile.getPath(), localEntry.length(), elapsed, Analytics.formatSpeed(localEntry.length() * 1000 / Math.max(elapsed, 1))});

                    } else {
                        // A size mismatch records event 502 and throws. The temp file is left in
                        // place, so the next attempt writes over it.
                        String errorMsg = String.format(Locale.US, "The size of downloaded file %s is %d, but it should be %d", tmpFile.getPath(), fileSize, remoteFile.size);
                        Logger.error("{}", errorMsg);
                        SyncEventDb.record(eventDb, folderPair, 502, null, remoteFile.getPath(), remoteFile.size, null);
                        throw new NonFatalRemoteException(errorMsg);
                    }
                } else {
                    String errorMsg = String.format(Locale.US, "Newly downloaded file should be stored in %s but we don't see it", tmpFile.getPath());
                    Logger.error("{}", errorMsg);
                    SyncEventDb.record(eventDb, folderPair, 502, null, remoteFile.getPath(), remoteFile.size, null);
                    throw new NonFatalRemoteException(errorMsg);
                }
            }
        }
    }

    /**
     * Downloads one entry and then clears any identical conflict copy. Remote deletion after
     * download is requested only for the DOWNLOAD_THEN_DELETE method. Per-file failures are logged
     * and recorded as events instead of stopping the sync; other failures are rethrown.
     */
    public void downloadFile(SyncTask task, File file, RemoteEntry entry, ArrayList fileList, Map renamedLocal) throws RemoteException, IOException {
        FolderPair settings = folderPair;
        // requireNonNull fails early when the target file has no parent; the parent path is used
        // only in log messages.
        File parentDir = Objects.requireNonNull(file.getParentFile());
        try {
            downloadRemoteFile(task, entry, settings.getSyncMethod() == SyncMethod.DOWNLOAD_THEN_DELETE);
            removeFalseConflict(entry, fileList, renamedLocal);
        } catch (SkipGoogleDocsRemoteException e) {
            Logger.error("Failed to download file {} => {}", entry.getPath(), parentDir.getPath(), e);
            SyncEventDb.record(eventDb, settings, 734, null, entry.getPath(), entry.size, e.getLocalizedMessage());
        } catch (NonFatalRemoteException e) {
            Logger.error("Failed to download file {} => {}", entry.getPath(), parentDir.getPath(), e);
            SyncEventDb.record(eventDb, settings, 502, null, entry.getPath(), entry.size, e.getLocalizedMessage());
        } catch (RemoteException e) {
            Logger.error("Failed to download file {} => {}", entry.getPath(), parentDir.getPath(), e);
            SyncEventDb.record(eventDb, settings, 502, null, entry.getPath(), entry.size, null);
            // A remote failure caused by FileNotFoundException is recorded and swallowed; any
            // other remote failure is rethrown after being recorded.
            if (!(e.getCause() instanceof FileNotFoundException)) {
                throw e;
            }
        } catch (FileNotFoundException e) {
            Logger.error("Failed to download file {} => {}", entry.getPath(), parentDir.getPath(), e);
            SyncEventDb.record(eventDb, settings, 502, null, entry.getPath(), entry.size, null);
        } catch (IOException e) {
            String errorMsg = e.getMessage();
            // Other IOExceptions are swallowed only when the message is exactly three characters
            // long, contains a "4" and is not "401". For example, "404" and "403" are swallowed,
            // while "401", "500" and a null message are rethrown.
            if (errorMsg == null || errorMsg.equals("401") || !StringsKt.contains(errorMsg, "4", false) || errorMsg.length() != 3) {
                throw e;
            }
        }
    }

    /**
     * Returns a remote file with the same size and MD5 as the local entry, or null. A SyncItems
     * row with the same remoteSize acts as a cheap gate before hashing. The hash then selects a
     * state row, and its remote path is fetched to confirm size and hash against the live remote
     * entry.
     */
    public RemoteEntry findRemoteDuplicate(FileEntry entry) {
        SyncDatabase itemStore = this.stateDb;
        long size = entry.length();
        ResolvedPath dbEntry;
        // The query runs while synchronized on the state database, which keeps it from overlapping
        // other code that locks the same object.
        synchronized (itemStore) {
            SQLiteDatabase db = itemStore.db;
            Cursor cursor = db.query("SyncItems", itemStore.columns, "remoteSize = ?", new String[]{String.valueOf(size)}, null, null,
                    null, null);
            try {
                // Only whether a row exists matters; the row's contents are not used afterwards.
                dbEntry = cursor.moveToFirst() ? SyncDatabase.fromCursor(cursor) : null;
            } finally {
                cursor.close();
            }
        }
        if (dbEntry != null) {
            String md5 = this.remoteClient.computeMd5(entry);
            if (md5 != null) {
                ResolvedPath dbLocalDupe = this.stateDb.findByHash(md5);
                if (dbLocalDupe != null) {
                    String remotePath = (new File(dbLocalDupe.remoteFolder, Objects.requireNonNull(dbLocalDupe.remoteName))).getPath();

                    try {
                        RemoteEntry remoteDupe = ((DriveConnection) this.remoteClient).findEntry(remotePath, false);
                        if (remoteDupe != null && remoteDupe.size == entry.length() && md5.equalsIgnoreCase(remoteDupe.contentHash)) {
                            return remoteDupe;
                        }

                    } catch (RemoteException e) {
                        Logger.error("Can't fetch RemoteEntry for {}", remotePath, e);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Uploads one local file into the matching remote folder and records the result. parents
     * caches remote folder entries by path across calls, and missing folders are created on first
     * use. Failures that leave the file unsynced are recorded as events and the method returns;
     * only remote errors that are neither non-fatal nor caused by a vanished local file are
     * thrown.
     */
    public void uploadLocalFile(SyncTask task, FileEntry entry, HashMap parents) throws RemoteException {
        // The name-fixed entry from fixLocalFileName is used for all paths, sizes, the state row
        // and events in this method.
        FileEntry fileEntry = SyncEngine.Companion.fixLocalFileName(entry);
        Logger.info("Uploading {} {} bytes ...", fileEntry.path, fileEntry.length());

        long startTime = System.currentTimeMillis();
        String relPath = folderPair.getRelativeLocalPath(fileEntry.path);
        String remotePath = PathJoiner.join(folderPair.getRemoteFolderWithSlash(), relPath);
        // The remote parent goes through the analyzer, which may map it to a different existing
        // remote folder.
        String remoteParentPath = engine.getAnalyzer().resolveRemoteFolder(new File(remotePath).getParent());
        // The size is captured before the upload and later compared with the size the server
        // reports.
        long uploadFileSize = fileEntry.length();

        RemoteEntry uploadedRemoteEntry;
        try {
            // A matching remote file, if one exists, is passed to uploadFile as the origin for
            // this upload.
            RemoteEntry remoteOrigin = findRemoteDuplicate(fileEntry);
            RemoteEntry remoteParent;
            // Locking the remote client makes the cache lookup, the folder fetch or creation, and
            // the cache update one step. Two uploads into the same new folder therefore cannot
            // both create it.
            synchronized (remoteClient) {
                remoteParent = (RemoteEntry) parents.get(remoteParentPath);
                if (remoteParent == null) {
                    remoteParent = remoteClient.getFolder(remoteParentPath);
                    if (remoteParent == null) {
                        remoteParent = ((DriveConnection) remoteClient).createFolder(remoteParentPath);
                    }
                    parents.put(remoteParentPath, remoteParent);
                }
            }

            uploadedRemoteEntry = remoteClient.uploadFile(remoteParent, fileEntry, remoteOrigin, new ProgressCallback(task, 1));
        } catch (NonFatalRemoteException e) {
            Logger.error("Failed to upload file {} => {}", fileEntry.path, remoteParentPath, e);
            SyncEventDb.record(eventDb, folderPair, 403, fileEntry.path, null, fileEntry.length(), e.getLocalizedMessage());
            return;
        } catch (RemoteException e) {
            // A FileNotFoundException cause means the local file disappeared during the upload; it
            // is recorded with event 101 and not thrown.
            if (e.getCause() instanceof FileNotFoundException) {
                Logger.warn("User deleted file under our feet {}", fileEntry.path, e);
                SyncEventDb.record(eventDb, folderPair, 101, fileEntry.path, null, fileEntry.length(), context.getString(R.string.message_file_does_not_exist_anymore));
                return;
            } else {
                throw e;
            }
        }

        // A null result or a size that differs from the local size is recorded as event 403 and
        // leaves the state database unchanged.
        if (uploadedRemoteEntry == null) {
            Logger.error("Huh? Cannot fetch metadata for the file we just uploaded {} => {}", fileEntry.path, PathJoiner.join(folderPair.getRemoteFolderWithSlash(), relPath));
            SyncEventDb.record(eventDb, folderPair, 403, fileEntry.path, null, fileEntry.length(), context.getString(R.string.message_cloud_rejects_too_large_file));
            return;
        } else if (uploadedRemoteEntry.size != uploadFileSize) {
            Logger.error("File was uploaded successfully but server reports bad file size {} ({}) => {} ({})",
                    fileEntry.path, fileEntry.length(), PathJoiner.join(folderPair.getRemoteFolderWithSlash(), relPath), uploadedRemoteEntry.size);
            SyncEventDb.record(eventDb, folderPair, 403, fileEntry.path, null, fileEntry.length(), context.getString(R.string.message_cloud_rejects_too_large_file));
            return;
        }

        SyncState stats = this.progress;

        synchronized (stats) { ++stats.uploadedCount; }
        // notifyChanged is called after the lock is released.
        stats.notifyChanged();

        // The row is keyed by local parent and name, so a re-upload of the same file updates its
        // existing row.
        ResolvedPath existingItem = this.stateDb.findByLocalPath(fileEntry.getParentPath(), fileEntry.getName());
        ResolvedPath syncItem;
        if (existingItem == null) {
            syncItem = new ResolvedPath();
        } else {
            syncItem = existingItem;
        }

        syncItem.updateLocal(fileEntry);
        syncItem.updateRemote(uploadedRemoteEntry);
        syncItem.syncedAt = System.currentTimeMillis();
        this.stateDb.save(syncItem);

        SyncEventDb.record(this.eventDb, this.folderPair, 401, fileEntry.path, uploadedRemoteEntry.getPath(), uploadedRemoteEntry.size, null);
        long elapsed = System.currentTimeMillis() - startTime;
        Logger.info("Uploaded {} {} bytes {}ms {}", fileEntry.path, fileEntry.length(), elapsed, Analytics.formatSpeed(fileEntry.length() * 1000 / Math.max(elapsed, 1)));

        // With UPLOAD_THEN_DELETE and no deletion delay, the local file is removed right after a
        // confirmed upload. If the deletion fails, the method returns with the synced row kept and
        // no deletion counted.
        if (this.folderPair.getSyncMethod() == SyncMethod.UPLOAD_THEN_DELETE && this.folderPair.getWaitBeforeDelete() <= 0) {
            Logger.info("Deleting local {}", fileEntry.path);
            if (!fileEntry.delete()) return;
            existingItem = this.stateDb.findByLocalPath(fileEntry.getParentPath(), fileEntry.getName());
            if (existingItem != null) {
                this.stateDb.delete(existingItem);
            }

            synchronized (stats) { ++stats.deletedLocalCount; }

            SyncEventDb.record(this.eventDb, this.folderPair, 602, fileEntry.path, null, fileEntry.length(), null);
        }

    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so a checked exception passes through without a throws
        // clause. The RuntimeException return type only lets callers write "throw
        // sneakyThrow(...)" so the compiler sees the branch end.
        throw (T) thrown;
    }
}
