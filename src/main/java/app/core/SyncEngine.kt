/*
 * Synchronizes one local folder with its remote counterpart and also uploads single queued files
 * on demand. A full pass enters through syncPair, which clears the FileEntry cache around runSync.
 * runSync has SyncAnalysis fill its work lists, then carries out downloads, uploads, local
 * deletions and remote deletions in that order through SyncExecutor. It finishes with a folder
 * pass that creates, deletes or records folders, then removes leftover temp files. instantUpload
 * and uploadLocalFiles handle queued local files outside that pass, deciding per file from the
 * state database and the remote entry; transfers run on small pools where the first failure stops
 * the pool and is rethrown once it drains.
 */
package app.core

import android.content.Context
import android.net.ConnectivityManager
import com.cylenex.autosync.sync.FolderPair
import com.cylenex.autosync.sync.SyncFolderPairRegistry
import com.cylenex.autosync.sync.SyncMethod
import com.cylenex.autosync.sync.remote.NonFatalRemoteException
import com.cylenex.autosync.sync.remote.RemoteException
import com.cylenex.autosync.sync.remote.UserCancelException
import com.cylenex.autosync.syncevent.SyncEventDb
import com.cylenex.drive.DriveConnection
import com.cylenex.drivesync.R
import com.squareup.phrase.Phrase
import java.io.File
import java.io.FileNotFoundException
import java.text.Normalizer
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.internal.Ref

/**
 * Holds one folder pair's settings, state database, event log and remote connection; the
 * SyncAnalysis and SyncExecutor built in init receive this engine and these same objects.
 */
class SyncEngine(
    val settings: FolderPair,
    val stateDb: SyncDatabase,
    val eventDb: SyncEventDb,
    val remoteClient: RemoteConnection
) {
    companion object {
        @JvmField
        val syncCounter = AtomicInteger(0)

        /**
         * Shared by all engines in the same way as syncCounter.
         */
        @JvmField
        val transferCounter = AtomicInteger(0)

        // Deletes the folder when it is empty; a lone .DS_Store is removed instead and the folder is kept for now
        fun deleteLocalFolderIfEmpty(fo: FileEntry): Boolean {
            var files = fo.listFiles(null)
            // Only the exact case of a single child named .DS_Store is handled; any other content
            // leaves the folder in place.
            if (files != null && files.size == 1 && files[0].name() == ".DS_Store") {
                if (files[0].delete()) {
                    files = null
                }
            }
            // A null listing (path missing or not a directory) counts as not empty and returns
            // false, as does a failed delete.
            return if (files != null && files.isEmpty()) {
                val deleted = fo.delete()
                if (deleted) {
                    return true
                }
                false
            } else {
                false
            }
        }

        /**
         * Walks the tree under dirPath depth-first and deletes each regular file whose name starts
         * with .#, including the .#tst probe files that runSync creates while testing remote
         * names.
         */
        fun deleteOrphanedTempFiles(dirPath: String) {
            val dir = File(dirPath)
            // dir.list() returns null when the path is missing or not a directory, which ends this
            // level quietly.
            val files = dir.list()
            if (files != null) {
                var i = 0
                while (i < files.size) {
                    val f: File
                    try {
                        f = File(dirPath, files[i])
                    } catch (e: ArrayIndexOutOfBoundsException) {
                        ErrorLog.log(e.message)
                        break
                    }
                    // Directories are not deleted here even when their name starts with .#; they
                    // are descended into instead.
                    if (files[i].startsWith(".#") && f.isFile) {
                        if (FileEntry(f).delete()) {
                            Logger.debug("Deleted orphaned temp file {}", f.path)
                        } else {
                            Logger.debug("Failed to delete orphaned temp file {}", f.path)
                        }
                    } else if (f.isDirectory) {
                        deleteOrphanedTempFiles(f.path)
                    }
                    i++
                }
            }
        }

        /**
         * Strips a leading U+FEFF byte order mark and surrounding whitespace from a local file
         * name, returning the renamed entry, or the unchanged one when nothing needed fixing or
         * the rename failed. Example: " notes.txt " is renamed first to notes.txt.tmp and then to
         * notes.txt.
         */
        fun fixLocalFileName(fo: FileEntry): FileEntry {
            val originalPath = fo.path
            val name = fo.name()
            val displayName = (if (name.startsWith("\uFEFF")) name.substring(1) else name).trim()

            // Names that are already clean skip all file operations and return fo as it is.
            if (displayName != name) {
                val newPath = File(fo.parentPath(), displayName).path
                val tempPath = File(fo.parentPath(), displayName + ".tmp").path
                val file = FileEntry(tempPath)

                // Rename through a temporary name so that case-only changes also work; a file
                // that already has the clean name is not written over
                if (!File(newPath).exists() && fo.renameTo(tempPath) && file.renameTo(newPath)) {
                    Logger.warn("Fixed local file name {} => {}", originalPath, newPath)
                    // Callers must use the returned entry, since fo still points at the old path
                    // after a successful rename.
                    return FileEntry(newPath)
                }
                // a failed second rename puts the file back under its own name
                if (!fo.exists()) file.renameTo(originalPath)

                Logger.warn("Failed to fix local file name {} => {}", originalPath, newPath)
            }

            // On failure the caller carries on with the original, uncleaned path.
            return fo
        }
    }

    val context: Context
    val progress: SyncState
    /**
     * Measured once when the engine is built, so a network change during a pass does not change
     * which upload limit applies.
     */
    val onWifiOrEthernet: Boolean
    val analyzer: SyncAnalysis
    val actions: SyncExecutor

    /**
     * Order matters: onWifiOrEthernet is computed before SyncExecutor is constructed because it is
     * passed into it, and both helpers receive this engine before init has finished.
     */
    init {
        val ctx = AppContext.context
        if (ctx == null) {
            AppLog.fail("AppContext.get() should never return null")
            throw NullPointerException()
        }
        context = ctx
        progress = SyncStateCompanion.getInstance()
        onWifiOrEthernet = try {
            val cm = (AppContext.context ?: throw IllegalStateException("AppContext.get() should never return null"))
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // True only when an active network exists, is connected and is of Wi-Fi or Ethernet
            // type; no active network yields false.
            cm.activeNetworkInfo?.takeIf { it.isConnected }?.let {
                it.type == ConnectivityManager.TYPE_WIFI || it.type == ConnectivityManager.TYPE_ETHERNET
            } == true
        } catch (e: SecurityException) {
            // A SecurityException from the connectivity service counts as not being on Wi-Fi or
            // Ethernet, so effectiveUploadLimit3g applies.
            false
        }
        analyzer = SyncAnalysis(this, settings, stateDb, eventDb)
        actions = SyncExecutor(this, settings, stateDb, eventDb, onWifiOrEthernet)
    }

    /**
     * Turns a user cancel reported by SyncState into InterruptedException, so the loops in runSync
     * stop at their next check and the exception leaves the pass.
     */
    fun throwIfCancelled() {
        try {
            this.progress.checkCancelled(eventDb)
        } catch (ex: UserCancelException) {
            throw InterruptedException(ex.message)
        }
    }

    /**
     * Appends every regular file under parent to list. Files are added without a shouldSync check,
     * but a subfolder is entered only when shouldSync accepts it, so a rejected folder hides its
     * whole subtree.
     */
    fun collectUploadFiles(list: ArrayList<FileEntry>, parent: FileEntry) {
        // A null listing adds nothing.
        val files = parent.listFiles(null)
        if (files != null) {
            for (f in files) {
                if (f.isFile()) {
                    list.add(f)
                } else if (f.isDirectory() && settings.shouldSync(f)) {
                    collectUploadFiles(list, f)
                }
            }
        }
    }

    /**
     * Deletes a remote folder that has no children, or whose only child is .DS_Store, honouring
     * the pair's trash-or-permanent setting. Returns false when the folder still has content or a
     * non-fatal error occurs while listing or deleting it; errors while removing .DS_Store are not
     * caught here.
     */
    @Throws(RemoteException::class)
    fun deleteRemoteFolderIfEmpty(remotePath: String): Boolean {
        val connection = this.remoteClient

        var children: List<RemoteEntry>?
        try {
            children = connection.listEntries(remotePath, false)
        } catch (ex: NonFatalRemoteException) {
            Logger.error("Cannot check if subfolder is empty: {}", remotePath, ex)
            SyncEventDb.logAccountEvent((connection as DriveConnection).account, 102, ex.localizedMessage)
            return false
        }

        if (children != null && children.size == 1 && children[0].name == ".DS_Store") {
            if (settings.isRemotePermanentDelete()) {
                connection.deletePermanently(children[0].path())
            } else {
                connection.trash(children[0].path())
            }
            // Unlike deleteLocalFolderIfEmpty, clearing .DS_Store here lets the folder itself be
            // deleted in the same call.
            children = null
        }

        // A null listing is treated like an empty one, so the method goes on to delete the folder.
        if (children != null && children.isNotEmpty()) {
            return false
        }

        return try {
            // Only a folder that getFolder still finds is deleted; when it returns null the method
            // still reports true.
            if (connection.getFolder(remotePath) != null) {
                if (settings.isRemotePermanentDelete()) {
                    connection.deletePermanently(remotePath)
                } else {
                    connection.trash(remotePath)
                }
            }
            true
        } catch (ex: NonFatalRemoteException) {
            Logger.error("Failed to delete remote {}", remotePath, ex)
            SyncEventDb.logAccountEvent((connection as DriveConnection).account, 102, ex.localizedMessage)
            false
        }
    }

    /**
     * Uploads queued local paths. Files that pass shouldSync, plus every file collected under
     * queued folders, go through instantUpload on a pool of three threads, or one when
     * PREF_ALLOW_PARALLEL_UPLOADS is off. Rejected or vanished paths are removed from
     * progress.pendingUploads at once, and the first throwable from any upload is rethrown after
     * the pool ends.
     */
    fun uploadLocalFiles(localPaths: ArrayList<String>) {
        val files = ArrayList<FileEntry>()

        for (path in localPaths) {
            val f = FileEntry(path)
            if (f.isFile()) {
                if (settings.shouldSync(f)) {
                    files.add(f)
                } else {
                    // left out by the pair's rules: the pass is done with it, as with an uploaded file
                    synchronized(progress) { progress.pendingUploads.remove(path) }
                }
            } else if (f.isDirectory()) {
                collectUploadFiles(files, f)
            } else {
                // gone before the pass
                synchronized(progress) { progress.pendingUploads.remove(path) }
            }
        }

        val allowParallelUploads = AppSettings.getInstance().prefs.getBoolean("PREF_ALLOW_PARALLEL_UPLOADS", true)
        val maxThreads = if (allowParallelUploads) 3 else 1
        val threadPool = Executors.newFixedThreadPool(maxThreads)
        // after a failed upload's shutdownNow the rest are dropped, and that failure is rethrown
        (threadPool as ThreadPoolExecutor).rejectedExecutionHandler = ThreadPoolExecutor.DiscardPolicy()
        // Ref.ObjectRef is a mutable holder the task lambdas can write to; locking it keeps only
        // the first failure.
        val failToUpload = Ref.ObjectRef<Throwable?>()

        for (fo in files) {
            threadPool.execute {
                try {
                    instantUpload(fo)
                } catch (th: Throwable) {
                    synchronized(failToUpload) {
                        if (failToUpload.element == null) {
                            failToUpload.element = th
                        }
                    }
                    // shutdownNow interrupts running uploads and drops queued ones, so one failure
                    // ends the batch.
                    threadPool.shutdownNow()
                }
            }
        }

        // shutdown lets queued tasks finish and awaitTermination waits up to 24 hours; the second
        // shutdownNow stops anything still running after that timeout.
        threadPool.shutdown()
        threadPool.awaitTermination(24L, TimeUnit.HOURS)
        threadPool.shutdownNow()

        // Listeners get one notification after the batch, on top of the per-file ones from
        // instantUpload.
        progress.notifyChanged()

        val finalEx = failToUpload.element
        if (finalEx != null) {
            throw finalEx
        }
    }

    /**
     * Lists remotePath's children, drops entries that must not be synced and returns the rest
     * sorted by name as a read-only list, or null when the remote listing is null. With
     * filterFiles false only ignored and hidden entries are dropped, and folders are never tested
     * against include or exclude patterns here.
     */
    fun listRemoteDir(remotePath: String, filterFiles: Boolean): List<RemoteEntry>? {
        val result = ArrayList<RemoteEntry>()
        val startTime = System.currentTimeMillis()

        val allChildren = remoteClient.listEntries(remotePath, false) ?: return null
        val filteredChildren = ArrayList<RemoteEntry>()

        for (c in allChildren) {
            // Each remote path is mapped to its local form first: ignore and include rules are
            // tested against that form, exclude rules against both forms.
            val fileNameRaw = settings.computeLocalPath(c.path(), stateDb)

            // A name that is not NFC-normalized is only logged; it is still processed.
            if (!Normalizer.isNormalized(c.name, Normalizer.Form.NFC)) {
                Logger.warn("Remote filename is not NFC-normalized: {}", c.path())
            }

            // Ignored entries also lose any state row, so stateDb keeps no record of them.
            if (AppSettings.isIgnoredPath(fileNameRaw)) {
                Logger.debug("We should never sync this file {}", fileNameRaw)
                val resolvedPath = stateDb.findByRemotePath(c.parentPath, c.name)
                if (resolvedPath != null) {
                    stateDb.delete(resolvedPath)
                }
            } else if (settings.shouldSkipHiddenFiles() && c.name.startsWith(".")) {
                // Filter hidden files
                Logger.debug("Hidden file/folder {}, skip", c.path())
                // Folders are logged with a size of -1L rather than their size value.
                SyncEventDb.logEvent(eventDb, settings, 736, null, c.path(), if (c.isFolder) -1L else c.size, null)
            } else if (c.isFolder || !filterFiles) {
                filteredChildren.add(c)
            } else if (settings.isExcluded(c.path()) || settings.isExcluded(fileNameRaw) || !settings.isIncluded(fileNameRaw)) {
                Logger.debug("Remote file/folder {} matches exclude pattern, skip", c.path())
                // The skip event is logged only when the pair's method can download, but the state
                // row is removed either way.
                if (settings.syncMethod().canDownload()) {
                    SyncEventDb.logEvent(eventDb, settings, 733, null, c.path(), c.size, null)
                }
                val resolvedPath = stateDb.findByRemotePath(c.parentPath, c.name)
                if (resolvedPath != null) {
                    stateDb.delete(resolvedPath)
                }
            } else {
                filteredChildren.add(c)
            }
        }

        Logger.debug("({} ms) listing remote dir {}, {} entries", System.currentTimeMillis() - startTime, remotePath, filteredChildren.size)
        result.addAll(filteredChildren)

        // String.compareTo orders by UTF-16 code unit, so uppercase names sort before lowercase
        // ones: "Zeta" comes before "alpha".
        Collections.sort(result, Comparator { e1, e2 -> e1.name.compareTo(e2.name) })
        return Collections.unmodifiableList(result)
    }

    /**
     * Uploads a single local file right away, outside of a full folder-pair sync.
     *
     * @param fo the local file to upload
     */
    @Throws(RemoteException::class)
    fun instantUpload(fo: FileEntry) {
        // The path as queued is kept before any rename, because progress.pendingUploads holds
        // paths in that form.
        val queuedPath = fo.path
        // fixLocalFileName may return a renamed entry, and every later check and the upload use
        // that cleaned name.
        val fo = fixLocalFileName(fo)

        // Build the remote destination path
        val relativePath = settings.toRelativePath(fo.path)
        val remoteParent = settings.remoteFolder() + settings.toRelativePath(fo.parentPath())

        // A trailing slash is removed before resolving: if the concatenation gives /Backup/Docs/,
        // then /Backup/Docs is resolved; a bare / has length 1 and keeps its slash.
        val remoteFile = analyzer.resolveRemotePath(
            if (remoteParent.length > 1 && remoteParent.endsWith("/")) remoteParent.substring(0, remoteParent.length - 1) else remoteParent
        )
        // cloudPath is used only for the exclude check; the upload target is remoteFile as the
        // parent folder plus the local file name.
        val cloudPath = remoteFile + "/" + fo.name()

        // Apply the same pattern filters used in the scheduled sync
        if (settings.isIgnored(fo) || settings.isExcluded(cloudPath) || settings.isExcluded(fo.path) || !settings.isIncluded(fo.path)) {
            return  // matches an exclude pattern – skip
        }

        // A row whose recorded local side still matches the file means it was already synced, so
        // nothing is uploaded.
        val state = stateDb.findByLocalPath(fo.parentPath(), fo.name())
        if (state != null && !state.localChanged(fo)) {
            Logger.debug("Local file {} hasn't changed, do nothing", fo)
            return
        }

        // remotePath is built from the relative path without resolveRemotePath and serves the
        // conflict lookup and the logs.
        val remotePath = settings.remoteFolder() + relativePath

        // Check whether the file was also changed on the remote side (conflict check)
        val remoteEntry = (remoteClient as DriveConnection).findEntry(remotePath, false)

        // By case: no row plus a remote entry is a conflict and is skipped; no row and no remote
        // entry uploads; a row with no remote entry uploads; a row whose remote side changed since
        // the last sync is skipped as a two-sided change; identical content only refreshes the row
        // through markInSync; otherwise the local change is uploaded.
        if (state == null) {
            if (remoteEntry != null) {
                Logger.debug("Instant upload: new on local, exists on remote, conflict, skip {} <=> {}", fo.path, remotePath)
                return
            }
            Logger.debug("Instant upload: new on local, doesn't exist on remote, upload {} => {}", fo.path, remotePath)
        } else {
            if (!state.localChanged(fo)) {
                return
            }
            if (remoteEntry == null) {
                Logger.debug(
                    "Instant upload: we've seen this file and it changed but it doesn't exist on remote side, upload {} => {}",
                    fo.path, remotePath
                )
            } else {
                if (state.remoteChanged(remoteEntry)) {
                    Logger.debug("Instant upload: file changed on both sides, skip {} <=> {}", fo.path, remotePath)
                    return
                }
                if (analyzer.hasSameContent(fo, remoteEntry)) {
                    analyzer.markInSync(fo, remoteEntry)
                    return
                }
                Logger.debug(
                    "Instant upload: we've seen this file and it changed, remote stayed the same, upload {} => {}",
                    fo.path, remotePath
                )
            }
        }

        // Before each file's transfer, upload timing and byte totals are reset and
        // downloadStartTime is zeroed.
        progress.uploadStartTime = System.currentTimeMillis()
        progress.downloadStartTime = 0L
        progress.uploadedBytes = 0L
        progress.uploadTotalBytes = 0L

        // Unreadable files are logged and skipped without throwing, so a batch goes on.
        if (!fo.canRead()) {
            Logger.warn("{} unreadable, either user just deleted it or something weird with file permissions", fo.path)
            SyncEventDb.logEvent(eventDb, settings, 403, fo.path, null, fo.length(), context.getString(R.string.message_file_unreadable))
            return
        }

        // A limit of zero or less means no limit. Otherwise, with a 10 MB limit a 12 MB file is
        // logged and skipped. The Wi-Fi limit applies only when onWifiOrEthernet was true at
        // construction.
        val maxSize = if (onWifiOrEthernet) settings.effectiveUploadLimit else settings.effectiveUploadLimit3g
        if (maxSize > 0L && fo.length() > maxSize) {
            Logger.warn("{} too large {}, skip", fo.path, Analytics.formatSize(fo.length()))
            SyncEventDb.logEvent(eventDb, settings, 712, fo.path, null, fo.length(), null)
            return
        }

        Logger.debug("Instant uploading {} {} ...", fo.name(), Analytics.formatSize(fo.length()))
        // The SyncTask receives transfer progress through ProgressCallback and is cancelled in the
        // finally block whatever the outcome.
        val syncTask = SyncTask(progress, false, fo.path, fo.length())
        // The size is read before uploading, so the size the server reports can be compared with
        // what was sent.
        val sizeBefore = fo.length()
        val startTime = System.currentTimeMillis()

        val uploadedEntry: RemoteEntry? = try {
            // findRemoteDuplicate yields an existing remote entry or null, and upload receives it
            // together with the parent folder.
            val existingEntry = actions.findRemoteDuplicate(fo)
            // Looking up and creating the parent folder under one lock on remoteClient keeps two
            // parallel uploads into the same new folder from both creating it.
            val parentFolder = synchronized(remoteClient) {
                var pf = remoteClient.getFolder(remoteFile)
                if (pf == null) {
                    pf = (remoteClient as DriveConnection).createFolder(remoteFile)
                }
                pf
            }

            remoteClient.upload(parentFolder, fo, existingEntry, ProgressCallback(syncTask, 0))
        } catch (ex: NonFatalRemoteException) {
            Logger.error("Failed to upload {} => {}", fo.path, remoteFile, ex)
            SyncEventDb.logAccountEvent((remoteClient as DriveConnection).account, 102, ex.localizedMessage)
            return
        } catch (innerEx: RemoteException) {
            // A RemoteException caused by FileNotFoundException means the local file vanished
            // mid-upload and is ignored; any other cause is rethrown and stops the batch.
            if (innerEx.cause !is FileNotFoundException) {
                throw innerEx
            }
            Logger.warn("User deleted file under our feet {}", fo.path)
            return
        } finally {
            syncTask.cancel()
        }

        // Null metadata and a size mismatch both log an event and return before the counters,
        // pendingUploads and the state row are touched.
        if (uploadedEntry == null) {
            Logger.error("Huh? Cannot fetch metadata for the file we just uploaded {} => {}", fo.path, remotePath)
            SyncEventDb.logEvent(eventDb, settings, 403, fo.path, null, fo.length(), context.getString(R.string.message_cloud_rejects_too_large_file))
            return
        }
        // Example: 1,048,576 bytes read before upload but 1,048,000 reported by the server fails
        // this check.
        if (uploadedEntry.size != sizeBefore) {
            Logger.error(
                "File was uploaded successfully but server reports bad file size {} ({}) => {} ({})",
                fo.path, fo.length(), remotePath, uploadedEntry.size
            )
            SyncEventDb.logEvent(eventDb, settings, 403, fo.path, null, fo.length(), context.getString(R.string.message_cloud_rejects_too_large_file))
            return
        }

        // The counter and pending uploads are changed under the SyncState lock because several
        // upload threads can reach this point at once.
        synchronized(progress) {
            progress.uploadedCount++
            progress.pendingUploads.remove(queuedPath)
        }
        progress.notifyChanged()

        // The row is read again after the upload, and a new ResolvedPath is used when none exists,
        // so a first upload also gains a row.
        val updatedState = stateDb.findByLocalPath(fo.parentPath(), fo.name()) ?: ResolvedPath()
        updatedState.updateLocal(fo)
        updatedState.updateRemote(uploadedEntry)
        updatedState.syncedAt = System.currentTimeMillis()
        stateDb.save(updatedState)

        SyncEventDb.logEvent(eventDb, settings, 402, fo.path, uploadedEntry.path(), fo.length(), null)
        // The rate is bytes times 1000 divided by elapsed milliseconds, so 2,000,000 bytes in 500
        // ms gives 4,000,000 bytes per second.
        Logger.debug(
            "Uploaded {} {} {}",
            fo.name(),
            Analytics.formatSize(fo.length()),
            Analytics.formatRate(fo.length() * 1000 / (System.currentTimeMillis() - startTime))
        )

        // With UPLOAD_THEN_DELETE and no waiting period, the local copy is removed right after
        // upload; if that delete fails, the row is kept and no deletion is counted.
        if (settings.syncMethod == SyncMethod.UPLOAD_THEN_DELETE && settings.waitBeforeDelete <= 0L) {
            Logger.debug("Deleting local {}", fo.path)
            if (!fo.delete()) return
            // The row saved moments earlier is removed because the local file no longer exists.
            val cachedState = stateDb.findByLocalPath(fo.parentPath(), fo.name())
            if (cachedState != null) {
                stateDb.delete(cachedState)
            }
            synchronized(progress) { progress.deletedLocalCount++ }
            SyncEventDb.logEvent(eventDb, settings, 602, fo.path, null, fo.length(), null)
        }
    }

    /**
     * Entry point for one pair pass: logs the account, clears the shared FileEntry.cache before
     * and after runSync, and logs the elapsed time even when runSync throws.
     */
    fun syncPair(localRoot: String, remoteRoot: String) {
        val account = (remoteClient as DriveConnection).account
        Logger.debug(
            "Processing {} <=> {}:{}:{}",
            localRoot,
            account.providerName,
            account.accountName,
            remoteRoot
        )

        val startTime = System.currentTimeMillis()
        try {
            // Clearing first keeps entries cached by an earlier pass from being reused in this
            // one.
            FileEntry.cache.clear()
            runSync(localRoot, remoteRoot)
        } finally {
            FileEntry.cache.clear()
            Logger.debug("({} ms) Processed {} <=> {}", System.currentTimeMillis() - startTime, localRoot, remoteRoot)
        }
    }

    /**
     * Runs a full sync pass in a fixed order: guards and housekeeping, analysis, downloads,
     * rename-conflict events, uploads, local deletions, remote deletions, then the folder pass and
     * temp-file cleanup. An exception from a transfer pool or a cancel check ends the pass there,
     * and the later steps are skipped.
     */
    fun runSync(localRoot: String, remoteRoot: String) {
        val localDir = File(localRoot)
        // A missing local root is let through; only a path that exists as a non-directory stops
        // the pass.
        if (localDir.exists() && !localDir.isDirectory) {
            Logger.warn("{} is not a directory, skip", localRoot)
            return
        }

        val freeBytes = Analytics.getFreeSpace(settings.localFolderWithSlash)
        // 0x10000000L is 268,435,456 bytes (256 MiB); free space from 0 up to one byte below that
        // stops the pass with an exception. A negative value from getFreeSpace lies outside the
        // range and is not treated as full.
        if (freeBytes in 0..(0x10000000L - 1)) {
            Logger.error("Local filesystem is almost full, only {} bytes left. Don't sync until user frees up some space", freeBytes)
            SyncEventDb.logMessage(context.getString(R.string.message_device_storage_is_full))
            throw Exception("Local filesystem is full")
        }

        // The pair registry is refreshed at most once per 18 hours (1000 × 3600 × 18 ms); a
        // missing timestamp reads as -1L and is older than any current time, so it triggers a
        // refresh.
        if (PreferenceUtils.activeCount() > 0) {
            val appSettings = AppSettings.getInstance()
            val now = System.currentTimeMillis()
            val lastUpdated = appSettings.prefs.getLong("PREF_LAST_UPDATED_AT", -1L)
            if (lastUpdated < now - 1000L * 3600 * 18) {
                SyncFolderPairRegistry.refresh(ArrayList())
                appSettings.setLastUpdatedAt(now)
            }
        }

        // The analyzer's collections are cleared before analyze so that a reused engine does not
        // mix in results from an earlier pass.
        analyzer.localItems.clear()
        analyzer.remoteItems.clear()
        analyzer.renamedLocal.clear()
        analyzer.toDownload.clear()
        analyzer.toUpload.clear()
        analyzer.toDeleteLocal.clear()
        analyzer.toDeleteRemote.clear()
        analyzer.folders.clear()
        analyzer.processedItems.clear()

        val analysisStart = System.currentTimeMillis()
        analyzer.analyze(localRoot, remoteRoot)

        Logger.debug("({} s) SyncAnalysis: {} <=> {}", (System.currentTimeMillis() - analysisStart) / 1000, localRoot, remoteRoot)

        // These totals feed only the log lines.
        val bytesToDownload = analyzer.toDownload.sumOf { it.size }
        Logger.debug("    To download: {} files, {}", analyzer.toDownload.size, Analytics.formatSize(bytesToDownload))

        val bytesToUpload = analyzer.toUpload.sumOf { it.length() }
        Logger.debug("    To upload: {} files, {}", analyzer.toUpload.size, Analytics.formatSize(bytesToUpload))
        Logger.debug("    To delete locally: {} files", analyzer.toDeleteLocal.size)
        Logger.debug("    To delete remotely: {} files", analyzer.toDeleteRemote.size)

        val renamedLocal = analyzer.renamedLocal
        val toDownload = analyzer.toDownload
        val toUpload = analyzer.toUpload
        val toDeleteLocal = analyzer.toDeleteLocal
        val toDeleteRemote = analyzer.toDeleteRemote

        // In dry-run mode the pass stops after analysis and logging, so none of the steps below
        // changes files, remote entries or state rows.
        if (SyncDatabase.dryRun) {
            return
        }

        // Status text is cleared so listeners see no message left over from before.
        progress.statusMessage = null
        progress.statusPath = null
        progress.notifyChanged()

        // Downloads
        val downloadProgress = actions.progress
        val downloadPair = actions.folderPair
        if (downloadPair.syncMethod().canDownload()) {
            downloadProgress.downloadStartTime = System.currentTimeMillis()
            downloadProgress.uploadStartTime = 0L
            downloadProgress.downloadedBytes = 0L
            downloadProgress.downloadTotalBytes = 0L
            toDownload.sortWith(Comparator { e1, e2 -> e1.path().compareTo(e2.path()) })
            val uniqueDownloads = toDownload.distinctBy { it.path() }
            toDownload.clear()
            toDownload.addAll(uniqueDownloads)

            val downloadPool = Executors.newFixedThreadPool(
                if (AppSettings.getInstance().prefs.getBoolean("PREF_ALLOW_PARALLEL_DOWNLOADS", true)) 3 else 1
            )
            // after a failed download's shutdownNow the rest are dropped, and that failure is rethrown
            (downloadPool as ThreadPoolExecutor).rejectedExecutionHandler = ThreadPoolExecutor.DiscardPolicy()
            val failToDownload = Ref.ObjectRef<Throwable?>()
            for (entry in toDownload) {
                // The local target comes from the pair's path mapping, not from the entry name
                // alone.
                val localFile = File(downloadPair.computeLocalPath(entry.path(), actions.stateDb))
                var validName = false
                // A name containing a slash is never downloaded. The other name checks run only
                // when no local file exists at the target, so an existing local file lets the name
                // through.
                if (!entry.name.contains("/")) {
                    validName = true
                    if (!localFile.exists()) {
                        val name = localFile.name
                        // Leading or trailing spaces, a trailing dot or a line break mark the name
                        // invalid without a probe.
                        if (name.startsWith(" ") || name.endsWith(" ") || name.endsWith(".")
                            || name.contains("\n") || name.contains("\r")
                        ) {
                            validName = false
                        } else if (!SyncExecutor.VALID_NAME_PATTERN.matcher(name).matches()) {
                            // Let the local file system decide whether it accepts the name
                            val localRootDir = File(downloadPair.localFolderWithSlash)
                            if (localRootDir.exists() && localRootDir.isDirectory) {
                                // The probe is .#tst plus the remote name in the local root. An
                                // existing probe is deleted and the name accepted, and a failed
                                // create rejects the name. A created probe stays until
                                // deleteOrphanedTempFiles removes it at the end of the pass,
                                // because of its .# prefix. When the local root is missing, the
                                // name is accepted untested.
                                val testFile = FileEntry(File(downloadPair.localFolder(), ".#tst" + name))
                                if (testFile.exists()) {
                                    testFile.delete()
                                } else if (!PreferenceUtils.createFile(testFile)) {
                                    Logger.error("Invalid filename {}, failed to create test file {}", localFile.path, testFile.path)
                                    validName = false
                                }
                            }
                        }
                    }
                }

                if (validName) {
                    // Each download runs on the pool with its own SyncTask; toUpload and
                    // renamedLocal are passed to downloadFile, and the upload and rename steps
                    // below read them afterwards.
                    downloadPool.execute {
                        val task = SyncTask(actions.progress, true, entry.path(), entry.size)
                        try {
                            actions.downloadFile(task, localFile, entry, toUpload, renamedLocal)
                        } catch (th: Throwable) {
                            synchronized(failToDownload) {
                                if (failToDownload.element == null) {
                                    failToDownload.element = th
                                }
                            }
                            // As in uploadLocalFiles, the first failure is kept and the pool is
                            // stopped.
                            downloadPool.shutdownNow()
                        } finally {
                            task.cancel()
                        }
                    }
                } else {
                    Logger.warn("Remote filename {} contains invalid chars, skip", entry.name)
                    // The skipped remote name is logged as an event with a localized message that
                    // carries the cloud name and the file name.
                    val message = Phrase.from(actions.context, R.string.message_invalid_remote_file_name)
                    message.put("cloud_name", "Google Drive")
                    message.put("file_name", entry.name)
                    SyncEventDb.logEvent(actions.eventDb, actions.folderPair, 502, null, entry.path(), entry.size, message.format().toString())
                }
            }
            // Downloads finish before uploads start, and a stored failure is rethrown here,
            // skipping every later step.
            downloadPool.shutdown()
            downloadPool.awaitTermination(24L, TimeUnit.HOURS)
            downloadPool.shutdownNow()
            downloadProgress.notifyChanged()
            val downloadEx = failToDownload.element
            if (downloadEx != null) {
                throw downloadEx
            }
        }

        // renamedLocal maps a path to a target path, both relative to the local folder; when the
        // target exists, a conflict event is logged for the file at the key path. This loop only
        // logs and changes no files.
        for (remoteRenamedPath in renamedLocal.keys) {
            val targetLocalPath = renamedLocal[remoteRenamedPath]
            val targetLocalFile = File(settings.localFolder() + remoteRenamedPath)
            if (File(settings.localFolder() + targetLocalPath).exists()) {
                SyncEventDb.logEvent(
                    eventDb,
                    settings,
                    101,
                    targetLocalFile.absolutePath,
                    null,
                    targetLocalFile.length(),
                    context.getString(R.string.message_change_conflict_rename_local_file)
                )
            }
        }

        // Uploads
        val uploadProgress = actions.progress
        val uploadPair = actions.folderPair
        if (uploadPair.syncMethod().canUpload()) {
            uploadProgress.uploadStartTime = System.currentTimeMillis()
            uploadProgress.downloadStartTime = 0L
            uploadProgress.uploadedBytes = 0L
            uploadProgress.uploadTotalBytes = 0L
            // Same sort and dedupe as for downloads, keyed by local path.
            toUpload.sortWith(Comparator { f1, f2 -> f1.path.compareTo(f2.path) })
            val uniqueUploads = toUpload.distinctBy { it.path }
            toUpload.clear()
            toUpload.addAll(uniqueUploads)

            // One remoteFolders map is passed to every upload task.
            val remoteFolders = HashMap<String, RemoteEntry>()
            val uploadPool = Executors.newFixedThreadPool(
                if (!AppSettings.getInstance().prefs.getBoolean("PREF_ALLOW_PARALLEL_UPLOADS", true)) 1 else 3
            )
            // after a failed upload's shutdownNow the rest are dropped, and that failure is rethrown
            (uploadPool as ThreadPoolExecutor).rejectedExecutionHandler = ThreadPoolExecutor.DiscardPolicy()
            val failToUpload = Ref.ObjectRef<Throwable?>()
            for (fo in toUpload) {
                // Unreadable and oversized files are filtered on this thread before submission, by
                // the same rules as instantUpload, and never reach the pool.
                if (!fo.canRead()) {
                    Logger.warn("{} unreadable, either user just deleted it or something weird with file permissions", fo.path)
                    SyncEventDb.logEvent(
                        actions.eventDb, actions.folderPair, 403, fo.path, null, fo.length(),
                        actions.context.getString(R.string.message_file_unreadable)
                    )
                    continue
                }
                // actions.onWifi is the value this engine passed to SyncExecutor at construction.
                val maxSize = if (actions.onWifi) uploadPair.effectiveUploadLimit else uploadPair.effectiveUploadLimit3g
                if (maxSize > 0L && fo.length() > maxSize) {
                    Logger.warn("{} too large {}, skip", fo.path, Analytics.formatSize(fo.length()))
                    SyncEventDb.logEvent(actions.eventDb, actions.folderPair, 712, fo.path, null, fo.length(), null)
                    continue
                }
                uploadPool.execute {
                    val task = SyncTask(actions.progress, true, fo.path, fo.length())
                    try {
                        actions.uploadLocalFile(task, fo, remoteFolders)
                    } catch (th: Throwable) {
                        synchronized(failToUpload) {
                            if (failToUpload.element == null) {
                                failToUpload.element = th
                            }
                        }
                        uploadPool.shutdownNow()
                    } finally {
                        task.cancel()
                    }
                }
            }
            uploadPool.shutdown()
            uploadPool.awaitTermination(24L, TimeUnit.HOURS)
            uploadPool.shutdownNow()
            uploadProgress.notifyChanged()
            val uploadEx = failToUpload.element
            if (uploadEx != null) {
                throw uploadEx
            }
        }

        // Local deletions
        val deleteLocalProgress = actions.progress
        val deleteLocalPair = actions.folderPair
        // Local deletions run only for TWO_WAY, UPLOAD_THEN_DELETE and DOWNLOAD_MIRROR, and
        // cancellation is checked before each item, so a cancel lands between deletions.
        if (deleteLocalPair.syncMethod() == SyncMethod.TWO_WAY || deleteLocalPair.syncMethod() == SyncMethod.UPLOAD_THEN_DELETE
            || deleteLocalPair.syncMethod() == SyncMethod.DOWNLOAD_MIRROR
        ) {
            for (fo in toDeleteLocal) {
                actions.engine.throwIfCancelled()
                Logger.debug("Deleting local {}", fo.path)
                deleteLocalProgress.statusMessage = actions.context.getString(R.string.message_deleting_local_file)
                deleteLocalProgress.statusPath = fo.path
                deleteLocalProgress.notifyChanged()
                // deleteLocalFiles returns how many files it removed, and that number is added to
                // the counter.
                val deletedCount = actions.deleteLocalFiles(fo)
                deleteLocalProgress.deletedLocalCount += deletedCount
                deleteLocalProgress.notifyChanged()
            }
        }

        // Remote deletions
        val deleteStateDb = actions.stateDb
        val deleteEngine = actions.engine
        val deleteRemote = actions.remoteClient
        val deleteRemoteProgress = actions.progress
        val deleteRemotePair = actions.folderPair
        // Remote deletions run only for TWO_WAY, DOWNLOAD_THEN_DELETE and UPLOAD_MIRROR.
        if (deleteRemotePair.syncMethod() == SyncMethod.TWO_WAY || deleteRemotePair.syncMethod() == SyncMethod.DOWNLOAD_THEN_DELETE
            || deleteRemotePair.syncMethod() == SyncMethod.UPLOAD_MIRROR
        ) {
            for (entry in toDeleteRemote) {
                deleteEngine.throwIfCancelled()
                Logger.debug("Deleting remote {}", entry.path())
                val deleteStart = System.currentTimeMillis()
                val message = Phrase.from(actions.context, R.string.message_deleting_remote_file)
                message.put("cloud_name", "Google Drive")
                deleteRemoteProgress.statusMessage = message.format().toString()
                deleteRemoteProgress.statusPath = entry.path()
                deleteRemoteProgress.notifyChanged()
                try {
                    // The entry is looked up again before deleting. If it is already gone, nothing
                    // is deleted, but the row is still removed, the deletion event is logged and
                    // the counter is raised.
                    val current = if (entry.isFolder) {
                        deleteRemote.getFolder(entry.path())
                    } else {
                        (deleteRemote as DriveConnection).findEntry(entry.path(), false)
                    }
                    if (current != null) {
                        if (deleteRemotePair.isRemotePermanentDelete()) {
                            deleteRemote.deletePermanently(entry.path())
                        } else {
                            deleteRemote.trash(entry.path())
                        }
                    }
                } catch (ex: NonFatalRemoteException) {
                    // A non-fatal error keeps the state row and moves on to the next entry.
                    Logger.error("Failed to delete remote {}", entry.path(), ex)
                    SyncEventDb.logEvent(
                        actions.eventDb, actions.folderPair, 102, null, entry.path(), entry.size,
                        "Failed to delete (" + ex.localizedMessage + ")"
                    )
                    continue
                }
                val row = deleteStateDb.findByRemotePath(entry.parentPath, entry.name)
                if (row != null) {
                    deleteStateDb.delete(row)
                }
                SyncEventDb.logEvent(actions.eventDb, actions.folderPair, 601, null, entry.path(), entry.size, null)
                Logger.debug("Deleted remote {} {}ms", entry.path(), System.currentTimeMillis() - deleteStart)
                deleteRemoteProgress.deletedRemoteCount++
                deleteRemoteProgress.notifyChanged()
            }
        }

        // The remote cache is invalidated after transfers and deletions, so the folder pass reads
        // the current remote folders.
        throwIfCancelled()
        remoteClient.invalidateCache()

        // processedPaths dedupes folders by NFC form lowercased in the default locale: "Photos"
        // and "photos", or a composed and a decomposed "Café", are handled once, by whichever
        // comes first.
        val processedPaths = HashSet<String>(analyzer.folders.size)
        for (relativePathRaw in analyzer.folders) {
            this.throwIfCancelled()

            val relativePath = Normalizer.normalize(relativePathRaw, Normalizer.Form.NFC).lowercase(Locale.getDefault())

            if (processedPaths.contains(relativePath)) {
                continue
            }
            processedPaths.add(relativePath)

            // Local and remote paths are built from the raw relative path rather than the
            // lowercased key and are then resolved by the analyzer.
            val localFolderPath = analyzer.resolveLocalPath(settings.localFolder() + relativePathRaw)
            val localFolder = FileEntry(localFolderPath)

            val remoteFolderPath = analyzer.resolveRemotePath(settings.remoteFolder() + relativePathRaw)
            var remoteFolder: RemoteEntry?

            try {
                // A remote folder that cannot be read is skipped, and its state row is left
                // untouched.
                remoteFolder = remoteClient.getFolder(remoteFolderPath)
            } catch (ex: NonFatalRemoteException) {
                Logger.error("Cannot access {}, skip", remoteFolderPath, ex)
                continue
            }

            progress.statusMessage = context.getString(R.string.message_processing)
            progress.statusPath = remoteFolderPath
            progress.notifyChanged()

            // The row is found by the remote folder's parent and name; a path with no parent uses
            // "/", so Docs gives parent "/" and name Docs.
            var stateRow: ResolvedPath? = synchronized(stateDb) {
                val remoteFolderFile = File(remoteFolderPath)
                var p = remoteFolderFile.parent
                if (p == null || p.isEmpty()) {
                    p = "/"
                }
                stateDb.findByRemotePath(p, remoteFolderFile.name)
            }

            // Empty local folders are removed when removeEmptyFolders is on, except under
            // UPLOAD_MIRROR and UPLOAD_ONLY; the row is deleted and stateRow cleared so that later
            // steps do not reuse it.
            if (localFolder.exists() && settings.removeEmptyFolders() &&
                settings.syncMethod() != SyncMethod.UPLOAD_MIRROR && settings.syncMethod() != SyncMethod.UPLOAD_ONLY &&
                deleteLocalFolderIfEmpty(localFolder)
            ) {
                if (stateRow != null) {
                    stateDb.delete(stateRow)
                    stateRow = null
                }
                Logger.debug("Local folder deleted {}", localFolder.path)
                SyncEventDb.logEvent(eventDb, settings, 602, localFolder.path, null, 0L, null)
            }

            // Empty remote folders are removed in the same way, except under DOWNLOAD_MIRROR and
            // DOWNLOAD_ONLY; remoteFolder is nulled so the cases below treat it as absent.
            if (remoteFolder != null && settings.removeEmptyFolders() &&
                settings.syncMethod() != SyncMethod.DOWNLOAD_MIRROR && settings.syncMethod() != SyncMethod.DOWNLOAD_ONLY &&
                deleteRemoteFolderIfEmpty(remoteFolderPath)
            ) {
                if (stateRow != null) {
                    stateDb.delete(stateRow)
                    stateRow = null
                }
                Logger.debug("Remote folder deleted {}", remoteFolderPath)
                SyncEventDb.logEvent(eventDb, settings, 601, null, remoteFolderPath, 0L, null)
                remoteFolder = null
            }

            // Local-only folder: under TWO_WAY or DOWNLOAD_MIRROR, a row means the remote side was
            // seen before and is now gone, so the empty local folder is removed. The pair's local
            // root is spared; the comparison adds a trailing slash and ignores case.
            if (localFolder.exists() && remoteFolder == null) {
                if (stateRow != null && (settings.syncMethod() == SyncMethod.TWO_WAY || settings.syncMethod() == SyncMethod.DOWNLOAD_MIRROR)) {
                    var normalizedLocalPath = localFolderPath
                    if (!normalizedLocalPath.endsWith("/")) {
                        normalizedLocalPath += "/"
                    }
                    if (!normalizedLocalPath.equals(settings.localFolder(), ignoreCase = true) && deleteLocalFolderIfEmpty(localFolder)) {
                        stateDb.delete(stateRow)
                        Logger.debug("Local folder deleted {}", localFolder.path)
                        SyncEventDb.logEvent(eventDb, settings, 602, localFolder.path, null, 0L, null)
                        stateRow = null
                    }
                } else if (!settings.removeEmptyFolders() && ((stateRow == null && settings.syncMethod() == SyncMethod.TWO_WAY) || settings.syncMethod() == SyncMethod.UPLOAD_MIRROR || (stateRow == null && settings.syncMethod() == SyncMethod.UPLOAD_ONLY))) {
                    remoteFolder = remoteClient.getFolder(remoteFolderPath)
                    if (remoteFolder == null && !settings.isIgnored(localFolder) && !settings.isExcluded(localFolderPath) && !settings.isExcluded(remoteFolderPath)) {
                        if (settings.isIncluded(localFolder.path)) {
                            try {
                                remoteFolder = (remoteClient as DriveConnection).createFolder(remoteFolderPath)
                            } catch (ex: NonFatalRemoteException) {
                                // A non-fatal create error is recorded on the account and
                                // remoteFolder stays null, so the failure is logged below.
                                SyncEventDb.logAccountEvent((remoteClient as DriveConnection).account, 102, ex.message)
                            }
                            if (remoteFolder == null) {
                                Logger.error("Failed to create folder {}", remoteFolderPath)
                            } else {
                                Logger.debug("Remote folder created {}", remoteFolder.path())
                                SyncEventDb.logEvent(eventDb, settings, 401, localFolder.path, null, 0L, null)
                            }
                        }
                    }
                }
            } else if (!localFolder.exists() && remoteFolder != null) {
                // Remote-only folder: the mirror of the local case, deleting the empty remote
                // folder unless it is the pair's remote root.
                if (stateRow != null && (settings.syncMethod() == SyncMethod.TWO_WAY || settings.syncMethod() == SyncMethod.UPLOAD_MIRROR)) {
                    var normalizedRemotePath = remoteFolderPath
                    if (!normalizedRemotePath.endsWith("/")) {
                        normalizedRemotePath += "/"
                    }
                    if (!normalizedRemotePath.equals(settings.remoteFolder(), ignoreCase = true) && deleteRemoteFolderIfEmpty(remoteFolderPath)) {
                        stateDb.delete(stateRow)
                        Logger.debug("Remote folder deleted {}", remoteFolderPath)
                        SyncEventDb.logEvent(eventDb, settings, 601, null, remoteFolderPath, 0L, null)
                        stateRow = null
                    }
                } else if (!settings.removeEmptyFolders() && ((stateRow == null && settings.syncMethod() == SyncMethod.TWO_WAY) || settings.syncMethod() == SyncMethod.DOWNLOAD_MIRROR || (stateRow == null && settings.syncMethod() == SyncMethod.DOWNLOAD_ONLY))) {
                    if (!settings.isIgnored(localFolder) && !settings.isExcluded(localFolderPath) && !settings.isExcluded(remoteFolderPath)) {
                        if (settings.isIncluded(localFolder.path)) {
                            if (localFolder.mkdirs()) {
                                Logger.debug("Local folder created {}", localFolder.path)
                                SyncEventDb.logEvent(eventDb, settings, 501, null, remoteFolder.path(), 0L, null)
                            } else {
                                Logger.error("Can't create local folder {}", localFolder.path)
                                SyncEventDb.logEvent(eventDb, settings, 502, null, remoteFolder.path(), 0L, null)
                            }
                        }
                    }
                }
            }

            // When both sides now exist, the row is saved with fresh local and remote data and a
            // new syncedAt. When either side is missing, any remaining row is dropped, so no
            // record is kept for a one-sided folder.
            if (remoteFolder != null && localFolder.exists()) {
                Logger.debug("Updating sync timestamp in db for {} <=> {}", localFolder.path, remoteFolder.path())
                val row = stateRow ?: ResolvedPath()
                row.updateLocal(localFolder)
                row.updateRemote(remoteFolder)
                row.syncedAt = System.currentTimeMillis()
                stateDb.save(row)
            } else if (stateRow != null) {
                stateDb.delete(stateRow)
            }
        }

        // A refresh requested during the pass goes through the same 18-hour throttle as the one at
        // the start.
        if (progress.refreshNeeded) {
            val appSettings = AppSettings.getInstance()
            val now = System.currentTimeMillis()
            val lastUpdated = appSettings.prefs.getLong("PREF_LAST_UPDATED_AT", -1L)
            if (lastUpdated < now - 1000L * 3600 * 18) {
                SyncFolderPairRegistry.refresh(ArrayList())
                appSettings.setLastUpdatedAt(now)
            }
        }

        // Last step: removes .# temp files under the local root, including the name probes from
        // the download step.
        deleteOrphanedTempFiles(localRoot)
    }
}
