/*
 * Connects the sync engine to Google Drive. It builds an authenticated Drive client and resolves
 * slash-separated remote paths to Drive entries by looking up each parent through an in-memory
 * EntryCache. It lists, creates, trashes, unlinks and uploads entries. The virtual top-level
 * folders (shared with me, starred, shared drives) are served by whole-account queries or by the
 * drives listing, and their entry names are prefixed with the virtual folder id. When the remote
 * entry cache setting is on, an SQLite store per account mirrors the synced folder trees:
 * beginSync opens it and refreshes it from the Drive changes feed and stored start page tokens,
 * and endSync closes it. Every Drive request built here goes through executeWithRetry, and checked
 * exceptions leave most methods unchecked through sneakyThrow.
 */
package com.cylenex.drive;

import android.accounts.Account;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAuthIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.HttpResponseException;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.Joiner;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveRequest;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.Change;
import com.google.api.services.drive.model.ChangeList;
import com.google.api.services.drive.model.DriveList;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.StartPageToken;
import com.google.firebase.Firebase;
import com.google.firebase.crashlytics.FirebaseCrashlyticsKt;
import com.cylenex.autosync.app.SyncApp;
import com.cylenex.autosync.di.AppInjection;
import com.cylenex.autosync.sync.FolderPair;
import com.cylenex.autosync.sync.SyncFolderPairRegistry;
import com.cylenex.autosync.sync.SyncMode;
import com.cylenex.autosync.sync.remote.NonFatalRemoteException;
import com.cylenex.autosync.sync.remote.RemoteException;
import com.cylenex.drivesync.R;
import com.squareup.phrase.Phrase;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;

import kotlin.collections.EmptyList;
import kotlin.text.Regex;

import app.core.DriveAccount;
import app.core.Analytics;
import app.core.ComparatorWrapper;
import app.core.CredentialInitializer;
import app.core.EntryCache;
import app.core.ErrorLog;
import app.core.FileEntry;
import app.core.Hashes;
import app.core.JsonUtils;
import app.core.Logger;
import app.core.AppSettings;
import app.core.NameFilter;
import app.core.PathJoiner;
import app.core.PathSortKey;
import app.core.ProgressCallback;
import app.core.RemoteConnection;
import app.core.RemoteEntry;
import app.core.RemoteEntryFactory;
import app.core.RemoteEntryStore;
import app.core.SyncState;
import app.core.SyncStateCompanion;
import app.core.StringUtils;
import app.core.VirtualFolders;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class DriveConnection extends RemoteConnection {

    /**
     * Account behind this connection: its email selects the credential, and its account id names
     * the cache database file and selects the folder pairs that refreshRemoteEntryCache keeps
     * current.
     */
    public final DriveAccount driveAccount;
    /**
     * Built lazily by getCredential and replaced there when it has no selected account while the
     * account has an email.
     */
    public GoogleAccountCredential credential;
    /**
     * Drive client built once by getDriveService, as soon as an account is selected; the root URL
     * is read only at that moment.
     */
    public Drive drive;
    /**
     * Read through getContext, which throws while this is still null.
     */
    public Context context;
    /**
     * SQLite-backed store set by openRemoteEntryCache and set back to null by
     * closeRemoteEntryCache; code that casts its target to SQLiteDatabase expects the store to be
     * open.
     */
    public RemoteEntryStore remoteEntryCache;
    /**
     * Keyed by remote path; getEntryCache discards it when its "/" entry no longer carries the
     * root id, and invalidateCache, openRemoteEntryCache and closeRemoteEntryCache drop it
     * outright.
     */
    public EntryCache entryCache;    // cache of entries found while navigating the folder structure
    /**
     * Drive id of the My Drive root, fetched once by getRootId and kept for the life of this
     * connection; it stays null after a failed fetch, so the next call tries again.
     */
    public String rootId;

    public DriveConnection(DriveAccount driveAccount) {
        this.driveAccount = driveAccount;
        AppInjection.inject(this);
    }

    /**
     * Executes a Drive request, retrying up to three times on transient I/O errors.
     */
    public static Object executeWithRetry(DriveRequest request) throws IOException {
        // Taken before the first attempt, so the logged duration includes failed attempts and the
        // pauses between them.
        long t0 = System.currentTimeMillis();
        IOException lastException = null;

        // Three attempts: the first runs at once, the second and third each after a 5000 ms sleep,
        // so at most about 10 s of waiting plus three request times pass before lastException is
        // thrown.
        for (int i = 1; i < 4; i++) {
            try {
                if (i > 1) {
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag and rethrows the InterruptedException
                        // unchecked, so an interrupted thread stops here instead of making the
                        // next attempt.
                        Thread.currentThread().interrupt();
                        throw sneakyThrow(e);
                    }
                }
                Object result = request.execute();
                String methodName = request.getClass().getName();
                // Keeps only the simple class name with nested-class separators turned into dots,
                // e.g. "com.google.api.services.drive.Drive$Files$List" becomes
                // "Drive.Files.List", for the trace line.
                methodName = methodName.substring(methodName.lastIndexOf('.')+1).replace('$', '.');
                String desc = "";
                // For list requests the trace also shows the query or the number of returned
                // items; the cast relies on each request type returning its own response model.
                if (request instanceof Drive.Files.List) {
                    methodName += " (q=" + ((Drive.Files.List)request).getQ() + ")";
                    desc = StringUtils.countLabel(((FileList) result).getFiles().size(), " => files: ");
                }
                else if (request instanceof Drive.Changes.List) {
                    desc = StringUtils.countLabel(((ChangeList) result).getChanges().size(), " => changes: ");
                }
                else if (request instanceof Drive.Files.Get) {
                    methodName += " (id=" + ((Drive.Files.Get)request).getFileId() + ")";
                }
                else if (request instanceof Drive.Files.Update) {
                    methodName += " (id=" + ((Drive.Files.Update)request).getFileId() + ")";
                }
                Logger.trace("({} ms) Drive API Call: {} {}", System.currentTimeMillis() - t0, methodName, desc);
                return result;
            } catch (UserRecoverableAuthIOException e) {
                // Auth failures are rethrown on the first attempt without a retry; this catch
                // comes before GoogleAuthIOException because it is a subclass of it, and both come
                // before the IOException catch.
                Logger.error("Failed call, error: {}", i, e.getMessage(), e);
                throw e;
            } catch (GoogleAuthIOException e) {
                Logger.error("Failed call, error: {}", i, e.getMessage(), e);
                throw e;
            } catch (HttpResponseException e) {
                Logger.error("Failed call, attempt #{}, error: {}", i, e.getMessage(), e);
                // Client errors (4xx) are never retried; any other status code keeps the exception
                // and falls through to the next attempt.
                int code = e.getStatusCode();

                if (code >= 400 && code < 500) {
                    JsonErrorResponse jr = JsonUtils.parseErrorResponse(e.getContent());
                    // Only a 4xx whose first error reason is rateLimitExceeded is turned into a
                    // plain IOException carrying the server message, and that is not retried
                    // either; e.g. a 403 rate-limit answer gives "Server too busy, try again later
                    // (...)", while a 404 is rethrown as it came.
                    if (jr == null || jr.getErrors() == null || jr.getErrors().length == 0 || !TextUtils.equals(jr.getErrors()[0].getReason(), "rateLimitExceeded")) {
                        // all other API errors should be thrown and not retried
                        throw e;
                    }
                    else {
                        throw new IOException(PathJoiner.join("Server too busy, try again later (", jr.getMessage(), ")"), e);
                    }
                } else {
                    // Status codes outside 400..499, such as 500 or 503, are kept and retried
                    // after the pause.
                    lastException = e;
                }
            } catch (IOException e) {
                // Transport failures without an HTTP status are retried the same way as server
                // errors.
                lastException = e;
                Logger.error("Failed call, attempt #{}, error: {}", i, lastException.getMessage(), lastException);
            }
        }
        // Reached only when all three attempts ended in a retryable error, so lastException holds
        // the last one and is never null here.
        throw lastException;
    }

    /**
     * Always returns the three virtual entries for My Drive, shared with me and starred, and adds
     * the shared drives entry only when the account has at least one shared drive. The shared
     * drives listing also fills the entry cache, and a failure in it is rethrown unchecked rather
     * than leaving the entry out.
     */
    @Override
    public final synchronized ArrayList getRootEntries() {
        ArrayList rootEntries = new ArrayList(4);
        rootEntries.add(VirtualFolders.instance.getRootEntry());
        rootEntries.add(VirtualFolders.instance.getSharedWithMeEntry());
        rootEntries.add(VirtualFolders.instance.getStarredEntry());

        ArrayList sharedDrives = fetchSharedDrives();
        if (!sharedDrives.isEmpty())
            rootEntries.add(VirtualFolders.instance.getSharedDrivesEntry());

        return rootEntries;
    }

    /**
     * Reports false only when Drive refuses the account's authorization; any other failure,
     * including network errors, is logged and the account is taken to be still signed in.
     */
    public final boolean checkConnection() {
        try {
            // Asking for just the user and storage quota fields keeps this probe small.
            executeWithRetry(getDriveService().about().get().setFields("user,storageQuota"));
        }
        catch (GoogleAuthIOException e) {
            Logger.error("User probably enabled Advanced Protection", e);
            return false;
        }
        catch (Exception e) {
            Logger.error("Cannot check if user is logged in, assume he still is", e);
        }

        return true;
    }

    /**
     * Resolution order: the exact virtual folder paths first, then the SQLite store when it is
     * enabled, and finally a live listing of the folder found through findEntry. Returns null when
     * the path can't be resolved, or when a cached path is absent from the store and the live
     * lookup fails as well.
     */
    @Override
    public final ArrayList<RemoteEntry> listEntries(String remotePath, boolean foldersOnly) throws RemoteException {
        Logger.debug("------ listEntries: {} foldersOnly: {}", remotePath, foldersOnly);

        ArrayList<RemoteEntry> list = null;

        // A virtual folder path is "/" + id + ":" exactly; e.g. with shared-with-me id X the path
        // "/X:" lists everything with sharedWithMe = true, while deeper paths under it go through
        // findEntry.
        if (remotePath.equals("/" + VirtualFolders.instance.getSharedWithMeEntry().id + ":")) {
            list = fetchEntriesMatching("sharedWithMe = true", VirtualFolders.instance.getSharedWithMeEntry().id, foldersOnly);
        }
        else if (remotePath.equals("/" + VirtualFolders.instance.getStarredEntry().id + ":")) {
            list = fetchEntriesMatching("starred = true", VirtualFolders.instance.getStarredEntry().id, foldersOnly);
        }
        else if (remotePath.equals("/" + VirtualFolders.instance.getSharedDrivesEntry().id + ":")) {
            // Shared drives are returned whatever foldersOnly says, since each one is built as a
            // folder.
            list = fetchSharedDrives();
        }
        else if (SyncStateCompanion.getInstance().remoteEntryCacheEnabled &&
                !VirtualFolders.instance.isSharedWithMePath(remotePath) &&
                !VirtualFolders.instance.isStarredPath(remotePath)) {
            // Only used when the cache setting is on and the path is not under shared with me or
            // starred; a missing store or a read failure leaves list null, so the live fetch below
            // still runs.
            Logger.debug("------ listEntries from cache");
            try {
                if (remoteEntryCache != null)
                    list = remoteEntryCache.listEntries(remotePath, foldersOnly);
            } catch (Exception e) {
                Logger.error("Failed to read remote entry cache", e);
                list = null;
            }
        }

        // not served from a virtual folder or the cache: fetch the folder contents
        if (list == null) {
            // Resolving the folder may walk up and query each ancestor that is not in the entry
            // cache yet.
            RemoteEntry ce = findEntry(remotePath, true);
            if (ce != null) {
                // A null filter lists the whole folder; as a side effect, byte-identical copies in
                // it are moved to the trash.
                list = fetchFolderContents(remotePath, ce.id, null, foldersOnly);
            }
        }

        return list;
    }

    /**
     * Fetches all shared drives and puts them into the entry cache.
     *
     * @return list of entries for the shared drives found.
     */
    public final ArrayList<RemoteEntry> fetchSharedDrives() {
        // IOException is wrapped in RemoteException by the inner try, and the outer catch rethrows
        // that unchecked, since this method declares no checked exceptions.
        try {
            try {
                ArrayList<RemoteEntry> list = new ArrayList<>();
                String pageToken = null;
                // Pages of 100 drives are requested until Drive sends no nextPageToken.
                do {
                    Drive.Drives.List req = getDriveService().drives().list().
                            setPageSize(100).
                            setPageToken(pageToken);
                    DriveList result = (DriveList) executeWithRetry(req);
                    for (com.google.api.services.drive.model.Drive d : result.getDrives()) {
                        String id = d.getId();
                        String name = d.getName();
                        // The name carries the shared drives virtual folder id and a colon, e.g. a
                        // drive "Team" gets the name "<id>:Team"; refreshRemoteEntryCache later
                        // matches path segments against names in this form.
                        name = VirtualFolders.instance.getSharedDrivesEntry().id + ':' + name;
                        RemoteEntry ce = new RemoteEntry();
                        ce.id = id;
                        ce.parentPath = "";
                        ce.name = name;
                        ce.size = 0;
                        ce.contentHash = null;
                        ce.mimeType = null;
                        // isDrive is what makes deletePermanently use a real delete and deleteFile
                        // trash the entry instead of unlinking it from a parent.
                        ce.isDrive = true;
                        ce.isFolder = true;
                        ce.modifiedTime = 0;
                        ce.webContentLink = null;
                        list.add(ce);
                        // Caching each drive lets findEntry resolve its path without another
                        // drives listing.
                        getEntryCache().put(ce);
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);
                return list;
            } catch (IOException e) {
                throw new RemoteException(e);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Validates the cached tree against the account's root before handing it out, so a cache built
     * under another root id is never served.
     */
    public final EntryCache getEntryCache() {
        if (entryCache != null) {
            RemoteEntry re = entryCache.get("/");
            // The root ids are compared ignoring case; getRootId may make a Drive call the first
            // time it is needed.
            if (re == null || !StringsKt.equals(re.id, getRootId(), true)) {
                entryCache = null;
            }
        }

        if (entryCache == null) {
            // A fresh cache is built from the current root id whenever the old one was missing or
            // discarded.
            entryCache = new EntryCache(getRootId());
        }

        return entryCache;
    }

    /**
     * Fetches any remote entries matching a query clause like "name='abc'" or "name contains 'abc'".
     *
     * @param q QueryClause to use in the Drive API call for finding entries. You must ensure this is escaped properly before usage.
     * @return List of found remote entries
     */
    public final ArrayList<RemoteEntry> fetchEntriesMatching(String q, String virtualFolderId, boolean foldersOnly) {
        // Searches the whole account, not one folder, and caches only folders; unlike
        // fetchFolderContents it trashes no duplicates.
        try {
            Logger.debug("-------- fetchEntriesMatching: foldersOnly={}, subquery={}", foldersOnly, q);
            long t0 = System.currentTimeMillis();
            ArrayList<RemoteEntry> foundEntries = new ArrayList<>();
            // The caller's clause is bracketed so its "or" terms can't escape the trashed filter,
            // e.g. "starred = true" becomes "trashed = false and (starred = true)".
            q = PathJoiner.join("trashed = false and (", q, ")");
            String fields;

            if (foldersOnly) {
                // With foldersOnly the query also filters on the folder mime type and the
                // requested fields drop modifiedTime and webContentLink.
                q += " and mimeType = 'application/vnd.google-apps.folder'";
                fields = "nextPageToken,files(id,name,size,md5Checksum,mimeType,ownedByMe)";
            } else
                fields = "nextPageToken,files(id,name,size,md5Checksum,mimeType,modifiedTime,ownedByMe,webContentLink)";

            try {
                String pageToken = null;

                do {
                    // Up to 1000 files per page, ordered by name, including items from shared
                    // drives; paging stops when nextPageToken is null.
                    Drive.Files.List find = getDriveService().files().list().
                            setPageSize(1000).
                            setQ(q).
                            setFields(fields).
                            setOrderBy("name").
                            setIncludeItemsFromAllDrives(true).setSupportsAllDrives(true).
                            setPageToken(pageToken)
                    ;
                    FileList result = (FileList) executeWithRetry(find);

                    for (File f : result.getFiles()) {
                        Logger.trace("==> {} size: {} md5: {} lastmod: {} mimeType: {}", f.getName(), f.getSize(), f.getMd5Checksum(), f.getModifiedTime() != null ? new Date(f.getModifiedTime().getValue()) : null, f.getMimeType());

                        // prefix the file name with the virtual folder id
                        f.setName(virtualFolderId + ":" + f.getName());

                        // The File's name was prefixed with the virtual folder id just before
                        // this, so the entry built under "/" carries the prefixed name.
                        RemoteEntry re = RemoteEntryFactory.create("/", f);
                        foundEntries.add(re);
                        // Only folders go into the entry cache, because the cache serves path
                        // lookups of parents.
                        if (re.isFolder)
                            getEntryCache().put(re);
                    }

                    pageToken = result.getNextPageToken();
                } while (pageToken != null);

                Logger.debug("-------- ({} ms) Fetched {} entries using q {}", System.currentTimeMillis() - t0, foundEntries.size(), q);
                return foundEntries;
            } catch (IOException e) {
                throw new RemoteException(e);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Looks the path up in the entry cache, then resolves the parent, recursing up as far as
     * needed, and finally queries the parent's children and picks the one whose lowercased path
     * equals the normalized remote path. Returns null when any step fails to find a match.
     */
    public final RemoteEntry findEntry(String remotePath, boolean folderOnly) throws RemoteException {
        RemoteEntry entry;

        // Cached entries are returned without any Drive call, which makes repeated lookups of
        // known folders cheap.
        entry = getEntryCache().get(remotePath);
        if (entry != null) return entry;

        // java.io.File only splits the string here, e.g. "/Docs/a.txt" gives parent "/Docs" and
        // name "a.txt", while "/" gives a null parent.
        java.io.File remoteFile = new java.io.File(remotePath);
        String parentPath = remoteFile.getParent();
        String name = remoteFile.getName();

        // A null parent means the path is "/" but not in the cache, or has no slash at all; it is
        // logged, reported to Crashlytics once the app is initialized, and answered with null.
        if (parentPath == null) {
            Logger.error("Folder path has null parent: {}", remotePath);
            if (SyncApp.initialized.get()) {
                FirebaseCrashlyticsKt.getCrashlytics(Firebase.INSTANCE)
                        .recordException(new Throwable("Folder path has null parent: " + remotePath));
            }
            return null;
        }

        RemoteEntry parentEntry = getEntryCache().get(parentPath);
        // The recursion ends at a cached ancestor or at a path with no parent, so a deep uncached
        // path costs one lookup per missing level.
        if (parentEntry == null)
            parentEntry = findEntry(parentPath, true);
        if (parentEntry == null)
            return null;

        // entry not found in cache - fetch it
        ArrayList<RemoteEntry> children = new ArrayList<>();
        boolean nameFilterResultsBad = false;

        // Entries directly under a virtual folder are found by fetching that folder's whole
        // listing and matching paths below, since their names carry the virtual folder id prefix.
        if ("/".equals(parentPath) && VirtualFolders.instance.isSharedWithMePath(remotePath)) {
            // a remotePath in sharedWithMe folder in root folder is queried
            children.addAll(fetchEntriesMatching("sharedWithMe = true", VirtualFolders.instance.getSharedWithMeEntry().id, folderOnly));
        }
        else if ("/".equals(parentPath) && VirtualFolders.instance.isStarredPath(remotePath)) {
            // a remotePath in starred folder in root folder is queried
            children.addAll(fetchEntriesMatching("starred = true", VirtualFolders.instance.getStarredEntry().id, folderOnly));
        }
        else if ("/".equals(parentPath) && VirtualFolders.instance.isSharedDrivesPath(remotePath)) {
            children.addAll(fetchSharedDrives());
        }
        else {
            ArrayList<RemoteEntry> nameMatches;

            // Backslashes are escaped before quotes so the backslash added for a quote is not
            // doubled, e.g. O'Brien becomes name = 'O\'Brien'.
            String q = PathJoiner.join("name = '", StringsKt.replace(StringsKt.replace(name, "\\", "\\\\", false), "'", "\\'", false), "'");
            nameMatches = fetchFolderContents(parentPath, parentEntry.id, q, folderOnly);

            // if the name filter finds nothing and the name has non-ASCII characters, fall back to the full folder listing
            if (nameMatches.isEmpty()) {
                // Runs only when the name filter found nothing; any character above 127, as in
                // "résumé.pdf", switches to the unfiltered listing, while an ASCII name that
                // matched nothing yields null without a second call.
                for (int i = 0; i < name.length(); i++) {
                    if (name.charAt(i) > 127) {
                        nameMatches = fetchFolderContents(parentPath, parentEntry.id, null, folderOnly);
                        nameFilterResultsBad = true;
                        break;
                    }
                }
            }
            children.addAll(nameMatches);
        }

        // Matching ignores case: the normalized request is compared with each child's path
        // lowercased in the default locale, and the first child that matches wins.
        String remotePathLower = PathJoiner.normalize(remotePath);
        for (RemoteEntry re : children) {
            String path = re.getPath().toLowerCase(Locale.getDefault());
            if (remotePathLower.equals(path)) {
                if (folderOnly && !re.isFolder)
                    Logger.error("Strange, it should be a folder but is not: {}", re.getPath());
                // A match found only through the unfiltered listing is logged and sent to
                // Crashlytics, since the name filter should have returned it.
                if (nameFilterResultsBad) {
                    Logger.debug("Drive API name filter does not work: looking for {}, found {}", remotePath, re.getPath());
                    if (SyncApp.initialized.get()) {
                        FirebaseCrashlyticsKt.getCrashlytics(Firebase.INSTANCE)
                                .recordException(new Throwable(StringUtils.joinArgs("Drive API name filter does not work: looking for ", remotePath, " found ", re.getPath())));
                    }
                }
                return re;
            }
        }

        // entry not found

        return null;
    }

    /**
     * Fetches contents of a regular remote folder from Drive; folders found are put into the entry cache.
     * Duplicate files (same MD5 checksum and name) are moved to the trash.
     *
     * @param folderPath     remote path of the folder
     * @param remoteFolderId the id of the folder
     * @param q              QueryClause to apply in API call to specifically find certain entries, can be null
     * @return List of remote entries
     */
    public final ArrayList<RemoteEntry> fetchFolderContents(String folderPath, String remoteFolderId, String q, boolean foldersOnly) {
        // One paginated listing of the folder, optionally narrowed by q, with duplicates handled
        // in two ways: files with identical checksum and name are moved to the trash after the
        // listing, and names differing only by case are kept once with the kept entry flagged
        // isDuplicate.
        try {
            Logger.debug("-------- fetchFolderContents folderPath={} folderId={} foldersOnly={}, filter={}", folderPath, remoteFolderId, foldersOnly, q);
            long t0 = System.currentTimeMillis();
            ArrayList<RemoteEntry> foundEntries = new ArrayList<>();
            // e.g. folder id F and q "name = 'a'" give "trashed = false and 'F' in parents and
            // (name = 'a')"; a null q keeps only the base condition.
            String qFullFolderListing = PathJoiner.join("trashed = false and '", remoteFolderId, "' in parents");
            if (q != null)
                q = qFullFolderListing + " and (" + q + ")";
            else
                q = qFullFolderListing;
            String fields;

            // foldersOnly narrows by mime type and drops modifiedTime and webContentLink from the
            // requested fields.
            if (foldersOnly) {
                q += " and mimeType = 'application/vnd.google-apps.folder'";
                fields = "nextPageToken,files(id,name,size,md5Checksum,mimeType,ownedByMe)";
            } else
                fields = "nextPageToken,files(id,name,size,md5Checksum,mimeType,modifiedTime,ownedByMe,webContentLink)";

            // filesMd5Name maps "checksum:name" to the first file id seen and duplicatedIds
            // collects the later ids with their names; both outlive the page loop, so copies on
            // different pages are caught as well.
            HashMap<String,String> filesMd5Name = new HashMap<>();
            HashMap<String,String> duplicatedIds = new HashMap<>();

            try {
                String pageToken = null;

                do {
                    Drive.Files.List find = getDriveService().files().list().
                            setPageSize(1000).
                            setQ(q).
                            setFields(fields).
                            setOrderBy("name").
                            setIncludeItemsFromAllDrives(true).setSupportsAllDrives(true).
                            setPageToken(pageToken)
                    ;
                    FileList result = (FileList) executeWithRetry(find);

                    ArrayList<File> files = new ArrayList<>(result.getFiles().size());

                    for (File f : result.getFiles()) {
                        Logger.trace("==> {} size: {} md5: {} lastmod: {} mimeType: {}", f.getName(), f.getSize(), f.getMd5Checksum(), f.getModifiedTime() != null ? new Date(f.getModifiedTime().getValue()) : null, f.getMimeType());

                        // comparing folders is no point, we don't care about them for duplicate removal
                        if (Intrinsics.areEqual(f.getMimeType(), "application/vnd.google-apps.folder")
                                || f.getName() == null
                                || f.getMd5Checksum() == null) {
                            files.add(f);
                        }
                        else {
                            // The key needs both checksum and name, so equal content under
                            // different names is kept; e.g. two "a.txt" files with the same
                            // checksum leave the second id in duplicatedIds.
                            String md5Name = f.getMd5Checksum() + ':' + f.getName();
                            String existingId = filesMd5Name.get(md5Name);
                            if (existingId != null) {
                                // The same id seen twice is neither listed again nor trashed.
                                if (!existingId.equals(f.getId())) {
                                    duplicatedIds.put(f.getId(), f.getName());
                                }
                            }
                            else {
                                // add to list and into map
                                filesMd5Name.put(md5Name, f.getId());
                                files.add(f);
                            }
                        }
                    }

                    // Built anew for each page, so the case-insensitive name check below compares
                    // entries of the same page.
                    HashMap<String, RemoteEntry> entries = new HashMap<>();

                    for (File f : files) {
                        // Entries under "/Google Buzz" and that folder itself are left out of the
                        // result.
                        RemoteEntry re = RemoteEntryFactory.create(folderPath, f);

                        // skip special folders
                        if (StringsKt.startsWith(re.getPath(), "/Google Buzz/", false) || re.getPath().equals("/Google Buzz"))
                            continue;

                        // names differing only in case are kept once, later ones are marked on the first as duplicates
                        RemoteEntry existing = entries.get(re.name.toLowerCase(Locale.getDefault()));
                        // The later entry is left out of the result and the first one is flagged
                        // isDuplicate, which makes deleteFile refuse to delete it; e.g.
                        // "Report.pdf" then "report.PDF" leaves only "Report.pdf", flagged.
                        if (existing != null) {
                            Logger.warn("Duplicate file name: {}", re.getPath());
                            Logger.warn("  Existing:  name: {}, id: {}, size: {}, md5: {}, lastMod: {}", existing.name, existing.id, existing.size, existing.contentHash, existing.modifiedTime);
                            Logger.warn("  Duplicate: name: {}, id: {}, size: {}, md5: {}, lastMod: {}", re.name, re.id, re.size, re.contentHash, re.modifiedTime);
                            existing.isDuplicate = true;
                        }
                        else {
                            // add to list and into map
                            foundEntries.add(re);
                            entries.put(re.name.toLowerCase(Locale.getDefault()), re);

                            // only folders go into the entry cache
                            if (re.isFolder)
                                getEntryCache().put(re);
                        }
                    }

                    pageToken = result.getNextPageToken();
                } while (pageToken != null);
            } catch (IOException e) {
                throw new RemoteException(e);
            }

            Logger.debug("-------- ({} ms) Fetched {} entries using q {}", System.currentTimeMillis() - t0, foundEntries.size(), q);

            // Trashing happens after the listing so pagination isn't disturbed; each failure is
            // logged and skipped, and this also runs when findEntry only asked for one name.
            if (!duplicatedIds.isEmpty()) {
                Logger.debug("-------- Deleting {} duplicates", duplicatedIds.size());
                t0 = System.currentTimeMillis();
                int nDeleted = 0;
                for (String duplicatedId : duplicatedIds.keySet()) {
                    try {
                        Logger.debug("Deleting duplicate {}, id: {}", duplicatedIds.get(duplicatedId), duplicatedId);
                        File toUpdateMetadata = new File();
                        toUpdateMetadata.setTrashed(true);
                        // Setting trashed to true moves the copy to the Drive trash rather than
                        // deleting it for good.
                        Drive.Files.Update update = getDriveService().files().update(duplicatedId, toUpdateMetadata).setSupportsAllDrives(true);
                        executeWithRetry(update);
                        nDeleted++;
                    }
                    catch (Exception e) {
                        Logger.error("Can't delete duplicate {}", duplicatedIds.get(duplicatedId), e);
                    }
                }
                Logger.debug("-------- ({} ms) Deleted {} duplicates", System.currentTimeMillis() - t0, nDeleted);
            }

            return foundEntries;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Only entries flagged isDrive are deleted outright with files.delete; every other entry is
     * handed to deleteFile, and a path that no longer resolves is treated as already gone.
     */
    @Override
    public final void deletePermanently(String remotePath) throws RemoteException {
        RemoteEntry re = findEntry(remotePath, false);
        if (re == null) // entry does not exist anymore, so we can't delete it
            return;

        if (!re.isDrive) {
            deleteFile(remotePath);
            return;
        }

        try {
            // supportsAllDrives lets the request address an item that lives in a shared drive.
            Drive.Files.Delete delete = getDriveService().files().delete(re.id).setSupportsAllDrives(true);
            executeWithRetry(delete);
            getEntryCache().remove(re.getPath());
            Logger.debug("Deleted permanently file id: {} remote path: {}", re.id, remotePath);
        } catch (GoogleJsonResponseException e) {
            // Drive API errors become a NonFatalRemoteException carrying the server's message when
            // there is one; other I/O failures become a RemoteException.
            Logger.error("Can't permanently delete file id: {} remote path: {}", re.id, remotePath, e);

            String msg = "Can't permanently delete file " + remotePath;
            if (e.getDetails() != null && e.getDetails().getMessage() != null)
                msg = PathJoiner.concatAll(msg, ": ", e.getDetails().getMessage());

            throw new NonFatalRemoteException(msg);
        } catch (IOException e) {
            throw new RemoteException(e);
        }
    }

    /**
     * Entries flagged isDuplicate are refused with a localized message. Entries flagged isDrive
     * are trashed, and every other entry is only removed from the parent named by the path, which
     * leaves it in place under any other parents it has.
     */
    @Override
    public final void deleteFile(String remotePath) throws RemoteException {
        RemoteEntry re = findEntry(remotePath, false);
        if (re == null)
            // entry does not exist anymore, so we can't delete it
            return;

        // Deleting the kept entry of a case-insensitive name clash would act on one of several
        // items that share the path, so it is refused.
        if (re.isDuplicate) {
            String msg = PathJoiner.concat(getContext().getString(R.string.message_warn_duplicate_delete), re.getPath());
            throw new NonFatalRemoteException(msg);
        }

        try {
            File metadata = new File();
            // Unlinking needs the parent's Drive id, e.g. "/Docs/a.txt" needs the entry for
            // "/Docs"; without one, a NonFatalRemoteException is thrown before any request.
            if (!re.isDrive) {
                String parentId;
                String parentPath = new java.io.File(remotePath).getParent();
                RemoteEntry parentEntry = parentPath != null ? findEntry(parentPath, false) : null;

                if (parentEntry != null) {
                    parentId = parentEntry.id;
                } else {
                    throw new NonFatalRemoteException("Can't delete file " + remotePath + ": parent id not found");
                }

                // An empty metadata object with removeParents changes only the parent list of the
                // file.
                Drive.Files.Update update = getDriveService().files().update(re.id, metadata).setRemoveParents(parentId).setSupportsAllDrives(true);
                executeWithRetry(update);
                getEntryCache().remove(re.getPath());
                Logger.debug("Deleted (removed parent) file id: {} remote path: {}", re.id, remotePath);
            }
            else {
                // Trashing keeps the item recoverable from the Drive trash.
                metadata.setTrashed(true);
                Drive.Files.Update update = getDriveService().files().update(re.id, metadata).setSupportsAllDrives(true);
                executeWithRetry(update);
                getEntryCache().remove(re.getPath());
                Logger.debug("Deleted (trashed) file id: {} remote path: {}", re.id, remotePath);
            }
            // The SQLite mirror is pruned under the same conditions listEntries uses to read from
            // it, so a later cached listing doesn't show the deleted tree.
            if (SyncStateCompanion.getInstance().remoteEntryCacheEnabled &&
                !VirtualFolders.instance.isSharedWithMePath(remotePath) &&
                !VirtualFolders.instance.isStarredPath(remotePath)) {
                remoteEntryCache.deleteEntryTree(remotePath);
            }
        } catch (GoogleJsonResponseException e) {
            // Error handling matches deletePermanently: API errors are reported as non-fatal with
            // the server message, and other I/O errors as RemoteException.
            Logger.error("Can't delete file id: {} remote path: {}", re.id, remotePath, e);

            String msg = "Can't delete file " + remotePath;
            if (e.getDetails() != null && e.getDetails().getMessage() != null)
                msg = PathJoiner.concatAll(msg, ": ", e.getDetails().getMessage());

            throw new NonFatalRemoteException(msg);
        } catch (IOException e) {
            throw new RemoteException(e);
        }
    }

    /**
     * Returns the entry found at the path even when it is a file, since the lookup isn't limited
     * to folders. Missing ancestors are created first by recursion, e.g. "/a/b/c" with only "/a"
     * present creates "/a/b" and then "/a/b/c".
     */
    public final RemoteEntry createFolder(String remotePath) {
        try {
            Logger.debug("createFolder: {}", remotePath);

            RemoteEntry existing = findEntry(remotePath, false);
            if (existing != null)
                return existing;

            // not found, create includes creating parent folders, if needed
            java.io.File toCreate = new java.io.File(remotePath);

            // Only a path without a parent, such as "/", gets here; it can't be created, so a
            // localized RemoteException is thrown.
            if (toCreate.getParent() == null) {
                // remote path is "/" => can't be created
                String msg = "Could not find parent for remote folder: " + remotePath;
                Logger.error(msg);
                throw new RemoteException(getContext().getString(R.string.message_cannot_create_new_remote_folder));
            }

            RemoteEntry parentEntry = findEntry(toCreate.getParent(), false);
            // The recursion returns the created parent, so parentEntry is non-null from here on
            // unless creation threw.
            if (parentEntry == null)
                // if parent does not exist, recurse to create it
                parentEntry = createFolder(toCreate.getParent());

            File googleRemoteFolder = new File();
            googleRemoteFolder.setMimeType("application/vnd.google-apps.folder");
            googleRemoteFolder.setName(toCreate.getName());
            googleRemoteFolder.setParents(Arrays.asList(parentEntry.id));

            try {
                Drive.Files.Create newFolder = getDriveService().files().create(googleRemoteFolder).setSupportsAllDrives(true);
                File created = (File) executeWithRetry(newFolder);
                // The new folder is put into the entry cache, so the following findEntry calls for
                // its children resolve without a request.
                RemoteEntry result = RemoteEntryFactory.create(parentEntry.getPath(), created);
                getEntryCache().put(result);

                return result;
            } catch (GoogleJsonResponseException e) {
                // Unlike the delete paths, a failure here is a RemoteException, not a non-fatal
                // one.
                Logger.error("Can't create folder: {}", remotePath, e);

                String msg = "Can't create folder in Google Drive " + remotePath;
                if (e.getDetails() != null && e.getDetails().getMessage() != null)
                    msg = PathJoiner.concatAll(msg, ": ", e.getDetails().getMessage());

                throw new RemoteException(msg, e);
            } catch (IOException e) {
                throw new RemoteException(e);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Uploads through FileUploader and then polls for the new entry by path, returning it, or null
     * if it doesn't show up within the polling window. RemoteException passes through unchanged;
     * any other exception, including an interrupted sleep, is wrapped in one and rethrown
     * unchecked.
     */
    @Override
    public final RemoteEntry uploadFile(RemoteEntry remoteParentEntry, FileEntry localFile, RemoteEntry remoteEntry, ProgressCallback progressCallback) throws RemoteException {
        try {
            try {
                String token = null;
                // The access token is fetched for the selected account and the credential's scope;
                // with no credential the uploader receives null.
                if (credential != null) {
                    token = GoogleAuthUtil.getToken(credential.getContext(), credential.getSelectedAccountName(), credential.getScope());
                }

                new FileUploader(token, this).upload(remoteParentEntry, localFile, remoteEntry, progressCallback);

                // e.g. parent "/Docs" and local "a.txt" give "/Docs/a.txt", while parent "/" gives
                // "/a.txt".
                String newRemotePath =
                        (remoteParentEntry.getPath().endsWith("/") ? remoteParentEntry.getPath() : remoteParentEntry.getPath() + "/")
                                + localFile.getName();

                // wait up to two minutes for the uploaded file to show up
                RemoteEntry newRemoteEntry = null;
                // nWait counts seconds in steps of 2, so there are at most 60 lookups about 2 s
                // apart, roughly two minutes in all.
                for (int nWait = 0; nWait < 120; ) {
                    newRemoteEntry = findEntry(newRemotePath, false);

                    if (newRemoteEntry != null)
                        return newRemoteEntry;

                    nWait += 2;
                    Logger.trace("File not found, waiting for it to be available: {} {} seconds ...", newRemotePath, nWait);

                    Thread.sleep(2000);
                }
                // Reached only after the last lookup found nothing, so this returns null.
                return newRemoteEntry;
            } catch (Exception e) {
                if (e instanceof RemoteException)
                    throw (RemoteException) e;
                throw new RemoteException(e);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /** Whether the connection has an account to sign in with. */
    public final boolean isAuthenticated() {
        return isAccountSet();
    }

    /**
     * Whether Drive still accepts the account's sign-in. Only a refusal of the sign-in counts; a
     * network failure doesn't say the token is bad.
     */
    public final boolean hasValidToken() {
        // Any GoogleAuthIOException, including the user-recoverable kind, counts as a refused
        // sign-in.
        try {
            executeWithRetry(getDriveService().about().get().setFields("user"));
            return true;
        } catch (GoogleAuthIOException e) {
            return false;
        } catch (HttpResponseException e) {
            // Only HTTP 401 counts as a bad token; e.g. a 403 or 500 still returns true.
            return e.getStatusCode() != 401;
        } catch (IOException e) {
            // Plain I/O errors, such as no network, say nothing about the token, so it is taken as
            // valid.
            return true;
        }
    }

    public final boolean isAccountSet() {
        // May build the credential as a side effect.
        return getCredential().getSelectedAccount() != null;
    }

    public final GoogleAccountCredential getCredential() {
        // The email decides both whether an existing credential is kept and which account a new
        // one selects.
        String email = driveAccount.getEmail();
        // && binds tighter than ||, so the credential is rebuilt when there is none, or when it
        // has no selected account but the account now has an email.
        if (credential == null || credential.getSelectedAccount() == null && email != null)
            credential = null;
        if (credential == null) {
            Context context = getContext();
            Collection<String> scopes = Arrays.asList(DriveScopes.DRIVE);
            require(scopes.iterator().hasNext());
            // The scope string is "oauth2: " followed by the space-joined scopes, here the single
            // full Drive scope.
            String scope = "oauth2: ".concat(Joiner.on(' ').join(scopes));
            credential = new GoogleAccountCredential(context, scope);
            if (email != null) {
                // "com.google" is the Android account type of Google accounts.
                Account account = new Account(email, "com.google");
                credential.setSelectedAccount(account);
            }
        }

        return credential;
    }

    /** Where the Drive API is: Google's, unless PREF_DRIVE_ROOT_URL names another server. */
    public static String getRootUrl() {
        // The default is the client library's DEFAULT_ROOT_URL.
        return AppSettings.getInstance().prefs.getString("PREF_DRIVE_ROOT_URL", Drive.DEFAULT_ROOT_URL);
    }

    public final Drive getDriveService() {
        try {
            // The client is built only once an account is selected, and the credential is wrapped
            // by CredentialInitializer before it handles requests.
            if (drive == null && isAccountSet()) {
                NetHttpTransport transport = new NetHttpTransport();
                JsonFactory jsonFactory = GsonFactory.getDefaultInstance();
                CredentialInitializer credentialInitializer = new CredentialInitializer(getCredential(), 10);
                drive = new Drive.Builder(transport, jsonFactory, credentialInitializer).setRootUrl(getRootUrl()).build();
            }

            // With no account selected there is no client; the RemoteException is rethrown
            // unchecked.
            if (drive == null) {
                throw new RemoteException("No connection.");
            }

            return drive;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public final void cacheAncestors(String remoteRoot, RemoteEntry re) throws RemoteException {
        // Writes the entry first, then walks up parent by parent so every ancestor up to the top
        // is stored under the same root path; recursion depth equals the path depth.
        remoteEntryCache.upsertEntry(remoteRoot, re); // store current entry into database

        // The walk ends at "/", which has no parent.
        if ("/".equals(re.getPath()))
            // root has no parent
            return;

        RemoteEntry parentEntry = null;
        // When the entry is itself a shared drive from the listing, the walk stops here; deeper
        // paths inside a shared drive match no drive and continue through findEntry.
        if (VirtualFolders.instance.isSharedDrivesPath(re.getPath())) {
            // a shared drive root ends the chain
            for (RemoteEntry sharedDrive : fetchSharedDrives()) {
                if (sharedDrive.getPath().equals(re.getPath())) {
                    parentEntry = sharedDrive;
                    break;
                }
            }
        }
        // A parent that can't be resolved aborts the walk with a RemoteException, so no partial
        // chain is reported as complete.
        if (parentEntry == null) {
            String parentPath = re.parentPath;
            parentEntry = findEntry(parentPath, true);
            if (parentEntry == null)
                throw new RemoteException("Can't find parent DriveEntry " + parentPath);
            cacheAncestors(remoteRoot, parentEntry);
        }

    }

    public final Context getContext() {
        if (context == null) {
            // Throws Kotlin's UninitializedPropertyAccessException; the following throw null is
            // never reached and only ends the branch for the compiler.
            Intrinsics.throwUninitializedPropertyAccessException("context");
            throw null;
        }
        return context;
    }

    public final String getRootId() {
        try {
            // Only the first successful call makes a request; later calls return the stored id.
            if (rootId == null) {
                try {
                    // "root" is Drive's alias for the My Drive root folder, and the response gives
                    // its real id.
                    Drive.Files.Get root = getDriveService().files().get("root");
                    rootId = ((File) executeWithRetry(root)).getId();
                } catch (IOException e) {
                    throw new RemoteException(e);
                }
            }

            return rootId;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public final void openRemoteEntryCache(SyncMode syncMode) throws RemoteException {
        // Dropping the in-memory cache makes the next lookup rebuild it against the current root.
        entryCache = null;

        if (SyncStateCompanion.getInstance().remoteEntryCacheEnabled) {
            String accountId = driveAccount.getAccountId();
            // Each character outside ASCII letters and digits becomes "_", e.g. "a.b@c" gives
            // "remoteentrycache-a_b_c.db" in the data directory.
            String suffix = new Regex("[^a-zA-Z0-9]").replace(accountId, "_");
            java.io.File dbFile = new java.io.File(Analytics.getDataDir(), PathJoiner.join("remoteentrycache-", suffix, ".db"));
            // A new store is made on every open, so the database is opened below whenever the
            // store has no open database yet.
            RemoteEntryStore store = new RemoteEntryStore();
            SQLiteDatabase currentDb = (SQLiteDatabase) store.target;
            if (currentDb == null || !currentDb.isOpen()) {
                Logger.debug("Opening {}", dbFile.getPath());
                if (!dbFile.exists())
                    Logger.debug("Remote entry cache {} doesn't exist, create one", dbFile.getPath());
                // Opened read-write and created if missing; NO_LOCALIZED_COLLATORS means Android
                // adds no locale metadata table to the file.
                SQLiteDatabase database = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                store.target = database;
                // Write-ahead logging lets readers proceed while the refresh below writes.
                database.enableWriteAheadLogging();
                int dbVersion = database.getVersion();

                // Version 0 marks a newly created file: tables are created and the schema version
                // is stamped.
                if (dbVersion == 0) {
                    store.createTables();
                    database.setVersion(2005010);
                }
                else if (dbVersion < 2005010) {
                    // older schema: drop all tables and create them again
                    Logger.info("Upgrading db {} to version {}", dbFile.getPath(), 2005010);
                    // A lower schema version drops all four tables and recreates them, which also
                    // discards the stored start page tokens, so the next refresh refetches every
                    // synced folder; a higher version is left as it is.
                    database.execSQL("drop table if exists Meta");
                    database.execSQL("drop table if exists Roots");
                    database.execSQL("drop table if exists RemoteEntries");
                    database.execSQL("drop table if exists SharedDrives");
                    store.createTables();
                    database.setVersion(2005010);
                }
            }
            // Set before the Meta update and the refresh, since refreshRemoteEntryCache and its
            // helpers read this field.
            remoteEntryCache = store;

            // update accountId for this remote entry cache
            ContentValues values = new ContentValues();
            values.put("accountId", accountId);
            SQLiteDatabase storeDb = (SQLiteDatabase) store.target;
            // Updating with no where clause rewrites every Meta row, and an insert happens only
            // when the table is empty, which keeps Meta to one row.
            int rows = storeDb.update("Meta", values, null, null);
            if (rows < 1) {
                long id = storeDb.insert("Meta", null, values);
                if (id < 0)
                    Logger.error("Failed to set accountId: {}", accountId);
            }

            // Opening also refreshes, so this makes Drive calls, and a RemoteException from them
            // propagates to the caller.
            refreshRemoteEntryCache();
        }
        else {
            // With the setting off, the cache files for this account are deleted instead.
            clearRemoteEntryCacheFiles();
        }
    }

    @Override
    public final void invalidateCache() {
        // getEntryCache builds a new cache on its next call.
        entryCache = null;
    }

    public final void closeRemoteEntryCache(SyncMode syncMode) {
        // The in-memory cache is dropped along with the database so neither outlives the sync
        // pass.
        entryCache = null;

        // Closing clears both the store's target and the field, so later cache writes need
        // openRemoteEntryCache again.
        if (remoteEntryCache != null) {
            SQLiteDatabase db = (SQLiteDatabase) remoteEntryCache.target;
            if (db != null) {
                if (db.isOpen()) {
                    db.close();
                }
                remoteEntryCache.target = null;
            }
            remoteEntryCache = null;
        }
    }

    public final void clearRemoteEntryCacheFiles() {
        // if remote entry cache gets disabled, delete the local entry cache files, don't waste space
        String suffix = new Regex("[^a-zA-Z0-9]").replace(driveAccount.getAccountId(), "_");
        // Same file name rule as openRemoteEntryCache, so the two agree on which file belongs to
        // this account.
        java.io.File dbFile = new java.io.File(Analytics.getDataDir(), PathJoiner.join("remoteentrycache-", suffix, ".db"));
        java.io.File dbDir = dbFile.getParentFile();
        String dbName = dbFile.getName();
        // Lists the names in the data directory accepted by the NameFilter built from the database
        // file name; a null listing means nothing is deleted.
        String[] oldCacheFiles = dbDir != null ? dbDir.list(new NameFilter(dbName, 1)) : null;
        if (oldCacheFiles != null) {
            for (int i = 0; i< oldCacheFiles.length; i++) {
                try {
                    java.io.File delete = new java.io.File(dbDir, oldCacheFiles[i]);
                    // A file that can't be deleted is only logged, and the loop moves on to the
                    // next name.
                    if (delete.delete()) {
                        Logger.debug("Delete {}", delete.getPath());
                    } else {
                        Logger.warn("Can't delete {}", delete.getPath());
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    ErrorLog.log(e.getMessage());
                    break;
                }
            }
        }
    }

    @Override
    public final long refreshRemoteEntryCache() throws RemoteException {
        // -1 tells the caller no refresh ran because the cache is disabled; the leftover files are
        // removed first.
        if (!SyncStateCompanion.getInstance().remoteEntryCacheEnabled) {
            clearRemoteEntryCacheFiles();
            return -1;
        }

        Logger.debug("--- refreshRemoteEntryCache: email={}", driveAccount.getEmail());
        long t0 = System.currentTimeMillis();

        SyncState syncState = SyncStateCompanion.getInstance();
        Phrase mb = Phrase.from(getContext().getResources(), R.string.message_examining_cloud);
        mb.put("cloud_name", getContext().getString(R.string.cloud_name_google_drive));
        // Status text and a null path are published before any Drive work, so progress watchers
        // show the account-wide step.
        syncState.statusMessage = mb.format().toString();
        syncState.statusPath = null;
        syncState.notifyProgress();

        int nEntries;
        long nTotalChanges = 0;

        // Collects the distinct remote folders this account syncs, skipping shared with me and
        // starred paths, which are always listed live.
        ArrayList<FolderPair> pairs = SyncFolderPairRegistry.getFolderPairsForAccount(driveAccount.getAccountId());
        ArrayList<String> allPaths = new ArrayList<>(pairs.size());

        for (FolderPair pair : pairs) {
            String remotePath = pair.getRemoteFolder();
            if (!(VirtualFolders.instance.isSharedWithMePath(remotePath)
                    || VirtualFolders.instance.isStarredPath(remotePath))
                && !allPaths.contains(remotePath))
                allPaths.add(remotePath);
        }

        // The pruning loop below only drops a path whose ancestor was already kept, so it relies
        // on this order putting a folder before the folders under it.
        CollectionsKt.sortWith(allPaths, new ComparatorWrapper(new PathSortKey(6), 1));

        // remove paths that are children of other paths
        // e.g. if someone syncs "/data" and "/data/folderX", then refreshing "/data" takes care of refreshing "/data/folderX" as well

        ArrayList<String> paths = new ArrayList<>(allPaths.size());
// Labeled so that a path lying under a kept path skips straight to the next candidate.
pathLoop:
        for (String path : allPaths) {
            for (String other : paths) {
                // Paths are compared only with paths of the same kind, shared drive or not.
                if (VirtualFolders.instance.isSharedDrivesPath(path) == VirtualFolders.instance.isSharedDrivesPath(other)) {
                    // The trailing slash keeps "/data" from swallowing "/database", while
                    // "/data/folderX" still starts with "/data/".
                    if (!other.endsWith("/")) other += "/";
                    // Prefix test of the normalized candidate against the lowercased kept path,
                    // e.g. "/Data/FolderX" is dropped when "/data" is kept.
                    if (StringsKt.startsWith(PathJoiner.normalize(path), other.toLowerCase(Locale.getDefault()), false))
                        continue pathLoop;
                }
            }
            // Only paths that resolve on Drive are kept, and resolving them also fills the entry
            // cache.
            if (!paths.contains(path)) {
                // only keep paths that exist remotely
                if (findEntry(path, true) != null)
                    paths.add(path);
            }
        }

        // delete cached entries and roots of paths that are not synced anymore

        ArrayList<String> keep = new ArrayList<>(paths.size());
        // Kept paths are lowercased so they compare with the rootPathLower column.
        for (String path : paths)
            keep.add(path.toLowerCase(Locale.getDefault()));

        // One placeholder per kept path, e.g. three paths give "(?,?,?)".
        String[] pathsLower = keep.toArray(new String[0]);
        StringBuilder qs = new StringBuilder(keep.size() * 2 + 1);
        qs.append("(?");
        for (int i = 1, n = keep.size(); i < n; i++)
            qs.append(",?");
        qs.append(")");
        String inClause = qs.toString();
        // Rows of roots that are no longer synced are removed from both RemoteEntries and Roots
        // before fetching changes.
        nEntries = ((SQLiteDatabase) remoteEntryCache.target).delete("RemoteEntries", "rootPathLower not in " + inClause, pathsLower);
        Logger.debug("DELETE {} unneeded RemoteEntries", nEntries);
        nEntries = ((SQLiteDatabase) remoteEntryCache.target).delete("Roots", "rootPathLower not in " + inClause, pathsLower);
        Logger.debug("DELETE {} unneeded Roots", nEntries);

        // fetch changes for each drive individually
        ArrayList<RemoteEntry> drives = fetchSharedDrives();

        // group paths by shared drive name (empty name for My Drive)
        HashMap<String,List<String>> pathsByDriveName = new HashMap<>();
        // Paths are grouped by drive: My Drive paths under the empty key, shared drive paths under
        // their second path segment, and each group is refreshed from its own changes feed.
        for (String p : paths) {
            if (VirtualFolders.instance.isSharedWithMePath(p) ||
                VirtualFolders.instance.isStarredPath(p)) {
                continue;
            }

            String name = "";

            if (VirtualFolders.instance.isSharedDrivesPath(p)) {
                // Splitting keeps empty parts, e.g. "/<id>:Team/Docs/" gives ["", "<id>:Team",
                // "Docs", ""].
                List<String> parts = new Regex("/").split(p, 0);

                // drop trailing empty parts
                Collection nonEmptyParts;
                // Drops trailing empty parts, e.g. ["", "<id>:Team", ""] becomes ["",
                // "<id>:Team"]; an all-empty list becomes the empty list.
                trimParts: {
                    if (!parts.isEmpty()) {
                        ListIterator<String> iterator = parts.listIterator(parts.size());
                        while (iterator.hasPrevious()) {
                            if (iterator.previous().length() != 0) {
                                nonEmptyParts = CollectionsKt.take(parts, iterator.nextIndex() + 1);
                                break trimParts;
                            }
                        }
                    }
                    nonEmptyParts = EmptyList.INSTANCE;
                }

                String[] inParts = (String[]) nonEmptyParts.toArray(new String[0]);
                // Fewer than two parts means there is no drive segment, so the path is skipped.
                if (inParts.length < 2) {
                    continue;
                }

                name = inParts[1];
            }

            // The key is the drive segment with its virtual folder prefix, which is the form
            // fetchSharedDrives gives drive names.
            List<String> list = pathsByDriveName.computeIfAbsent(name, k -> new ArrayList<>());
            list.add(p);
        }

        // The empty key is processed as My Drive with a null drive; other keys need a drive of
        // exactly that name.
        for (String nextDrive : pathsByDriveName.keySet()) {
            List<String> drivePaths = pathsByDriveName.get(nextDrive);
            if (nextDrive.length() == 0) {
                nTotalChanges += processRecentChanges(null, drivePaths);
            } else {
                boolean foundShared = false;
                // Every drive whose name matches processes the group, so two drives with the same
                // name each run it.
                for (RemoteEntry drive : drives) {
                    if (nextDrive.equals(drive.name)) {
                        nTotalChanges += processRecentChanges(drive, drivePaths);
                        foundShared = true;
                    }
                }
                // A group with no matching drive is only logged and its paths are not refreshed.
                if (!foundShared) {
                    Logger.error("Can't find shared drive {} for {}", nextDrive, drivePaths);
                }
            }
        }

        // delete shared drive rows that are not needed anymore

        ArrayList<String> driveNames = new ArrayList<>(pathsByDriveName.keySet().size());
        // Keeps the group keys that isSharedDrivesPath accepts; SharedDrives rows whose name is
        // not among them are deleted below.
        for (String driveName : pathsByDriveName.keySet()) {
            if (VirtualFolders.instance.isSharedDrivesPath(driveName))
                driveNames.add(driveName);
        }
        pathsLower = driveNames.toArray(new String[0]);
        qs = new StringBuilder(driveNames.size() * 2 + 1);
        qs.append("(?");
        for (int i = 1, n = driveNames.size(); i < n; i++)
            qs.append(",?");
        qs.append(")");
        // Same placeholder scheme as the roots cleanup, here matched against the name column.
        nEntries = ((SQLiteDatabase) remoteEntryCache.target).delete("SharedDrives", "name not in " + qs.toString(), pathsLower);
        Logger.debug("DELETE {} unneeded SharedDrives", nEntries);

        Logger.debug("--- refreshRemoteEntryCache: email={}, {} changes, {} ms", driveAccount.getEmail(), nTotalChanges, System.currentTimeMillis() - t0);
        // Total number of entries fetched while refreshing folders across all drives.
        return nTotalChanges;
    }

    /**
     * Processes the remote changes of a drive (null for My Drive) since its stored start page token, refreshes the
     * cache of the given folders and stores the new start page token.
     *
     * @return number of entries fetched while refreshing the folders
     */
    public final long processRecentChanges(RemoteEntry allowedDrive, List<String> remoteFolders) {
        try {
            String firstPageToken;
            try {
                // The current token is fetched before the feed is read and is the one stored at
                // the end, so changes made during this pass show up in the next run's feed.
                Drive.Changes.GetStartPageToken request = getDriveService().changes().getStartPageToken();
                if (allowedDrive != null) {
                    request.setSupportsAllDrives(true).setDriveId(allowedDrive.id);
                }
                firstPageToken = ((StartPageToken)executeWithRetry(request)).getStartPageToken();
            }
            catch (IOException e) {
                throw new RemoteException(e);
            }

            // read stored startPageToken for corresponding drive name (null == My Drive)
            String lastPageToken;
            // My Drive keeps its token in the single Meta row; a shared drive keeps it in the
            // SharedDrives row matched by drive id and normalized name.
            if (allowedDrive == null) {
                // read My Drive startPageToken from Meta table
                try (Cursor c = ((SQLiteDatabase) remoteEntryCache.target).query("Meta", new String[]{"startPageToken"}, null, null, null, null, null, null)) {
                    lastPageToken = c.moveToFirst() ? c.getString(0) : null;
                }
            } else {
                // read shared drive's startPageToken from SharedDrives table row
                try (Cursor c = ((SQLiteDatabase) remoteEntryCache.target).query("SharedDrives", new String[]{"startPageToken"}, "driveId = ? and nameLower = ?", new String[]{allowedDrive.id, PathJoiner.normalize(allowedDrive.name)}, null, null, null, null)) {
                    lastPageToken = c.moveToFirst() ? c.getString(0) : null;
                }
            }

            // e.g. stored "100" and current "100" mean nothing changed; a first run with no stored
            // token also counts as changed.
            boolean hasChanges = (firstPageToken == null || !TextUtils.equals(firstPageToken, lastPageToken));

            // The feed is read only when a token was stored; on a first run every folder goes
            // straight to refreshFolderCache.
            if (lastPageToken != null && hasChanges) {
                Logger.debug("------ processRecentChanges: email={}, drive={}, startPageToken={}", driveAccount.getEmail(), allowedDrive != null ? allowedDrive.name : null, lastPageToken);

                // call Drive API for changes
                while (lastPageToken != null) {
                    try {
                        // Removed items are included so deletions prune the store too; pages of up
                        // to 1000 changes with just the fields the loop reads.
                        Drive.Changes.List ops = getDriveService().changes().list(lastPageToken).
                                setIncludeRemoved(true).
                                setPageSize(1000).
                                setFields("nextPageToken,changes(removed,fileId,file(id,name,mimeType,parents,trashed))").
                                setRestrictToMyDrive(true);
                        // For a shared drive the feed is narrowed to that drive's id.
                        if (allowedDrive != null) {
                            ops.setSupportsAllDrives(true).
                                setIncludeItemsFromAllDrives(true).
                                setDriveId(allowedDrive.id);
                        }
                        ChangeList result = (ChangeList) executeWithRetry(ops);

                        for (Change change : result.getChanges()) {
                            String fileId = change.getFileId();
                            File file = change.getFile();

                            Logger.debug("Change found\n  fileId: {}\n  file: {}\n  removed: {}", change.getFileId(), change.getFile(), change.getRemoved());

                            // Entries are dropped by id rather than patched, so they are refetched
                            // when their folder is refreshed.
                            if (fileId != null) {
                                remoteEntryCache.deleteEntryById(fileId);   // remove entry and its children from database
                            }

                            // mark the parents of this changed file (or folder) as invalid
                            if (file != null && file.getParents() != null) {
                                for (String parent : file.getParents()) {
                                    remoteEntryCache.markChildrenInvalid(parent);
                                }
                            }
                        }

                        // Paging stops when nextPageToken is null.
                        lastPageToken = result.getNextPageToken();
                    } catch (IOException e) {
                        throw new RemoteException(e);
                    }
                }
            }

            // Counts entries fetched from Drive, not changes in the feed.
            long nEncounteredChanges = 0;
            for (String f : remoteFolders) {
                try {
                    // With no changes, a folder is skipped only when its stored root id still
                    // equals its live id, otherwise it is refreshed like a changed one.
                    if (!hasChanges) {
                        RemoteEntry re = findEntry(f, true);
                        if (re == null) {
                            throw new RemoteException(String.format(getContext().getString(R.string.message_fail_to_sync_nonexistent_folder), f));
                        }

                        // The root id is the one upsertRoot stored at the end of an earlier
                        // refresh of this folder.
                        String id = remoteEntryCache.findRootId(f);
                        if (Intrinsics.areEqual(re.id, id)) {
                            Logger.debug("No remote change and {} is already in cache", f);
                            continue;
                        }
                        Logger.debug("No remote change but {} in NOT in cache", f);
                    }

                    // Walks the folder tree, refetching only folders whose children are marked
                    // invalid.
                    long nChanges = refreshFolderCache(f, f);
                    nEncounteredChanges += nChanges;

                    RemoteEntry re = findEntry(f, true);
                    if (re == null) {
                        throw new RemoteException(String.format(getContext().getString(R.string.message_fail_to_sync_nonexistent_folder), f));
                    }

                    // Records the folder's id as a root so an unchanged later run can skip it.
                    remoteEntryCache.upsertRoot(f, re.id);
                } catch (RemoteException e) {
                    // Any failure stops the loop before the token below is saved, so the next run
                    // processes the same changes again.
                    throw e;
                } catch (Exception e) {
                    // Other exceptions are wrapped so callers see only RemoteException.
                    throw new RemoteException(e);
                }
            }
            // Reached only after every folder refreshed; a null current token is saved as NULL.
            ContentValues values = new ContentValues();
            int changedRows;
            if (allowedDrive == null) {
                if (firstPageToken != null)
                    values.put("startPageToken", firstPageToken);
                else
                    values.putNull("startPageToken");
                // Same update-or-insert on Meta as when the account id is stored.
                changedRows = ((SQLiteDatabase) remoteEntryCache.target).update("Meta", values, null, null);
                if (changedRows < 1) {
                    long id = ((SQLiteDatabase) remoteEntryCache.target).insert("Meta", null, values);
                    if (id < 0) {
                        Logger.error("Can't saveStartPageToken: {}", firstPageToken);
                    }
                }
            } else {
                values.put("driveId", allowedDrive.id);
                values.put("name", allowedDrive.name);
                values.put("nameLower", allowedDrive.name.toLowerCase(Locale.getDefault()));
                if (firstPageToken != null)
                    values.put("startPageToken", firstPageToken);
                else
                    values.putNull("startPageToken");
                // Matched by drive id and normalized name; when no row matches, a new one is
                // inserted with the drive's name and token.
                changedRows = ((SQLiteDatabase) remoteEntryCache.target).update("SharedDrives", values, "driveId = ? and nameLower = ?", new String[] {allowedDrive.id, PathJoiner.normalize(allowedDrive.name)});
                if (changedRows > 0)
                    Logger.trace("UPDATE SharedDrive name: {}, id: {}", allowedDrive.name, allowedDrive.id);
                else {
                    long id = ((SQLiteDatabase) remoteEntryCache.target).insert("SharedDrives", null, values);
                    if (id >= 0L)
                        Logger.trace("INSERT SharedDrive name: {}, id: {}", allowedDrive.name, allowedDrive.id);
                    else
                        Logger.trace("Failed to INSERT SharedDrive name: {}, id: {}", allowedDrive.name, allowedDrive.id);
                }
            }
            return nEncounteredChanges;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Refreshes the cached entries of the given folder (if its children are not valid anymore) and of all its subfolders.
     *
     * @param remotePath remote path of the folder to refresh
     * @return number of entries fetched from Drive for this folder and its subfolders
     */
    public final long refreshFolderCache(String rootPath, String remotePath) throws RemoteException {
        // Refetches this folder's children only when its validChildren flag is unset, updates the
        // store, then recurses into every subfolder in sorted order. Recursion depth follows the
        // folder tree.
        Logger.debug("------ refreshRemoteEntryCache: email={} rootPath={} folderPath={}", driveAccount.getEmail(), rootPath, remotePath);

        SyncState syncState = SyncStateCompanion.getInstance();
        Phrase mb = Phrase.from(getContext().getResources(), R.string.message_examining_cloud);
        mb.put("cloud_name", getContext().getString(R.string.cloud_name_google_drive));
        syncState.statusMessage = mb.format().toString();
        syncState.statusPath = remotePath;
        syncState.notifyProgress();
        // Clears the shared progress callback on every folder visited.
        SyncStateCompanion.getInstance().setProgressCallback(null);

        long nEncounteredChanges = 0;

        List<String> subPaths = new ArrayList();

        String parentPath;
        String folderName;

        // read the validChildren flag of this folder to see whether its children must be fetched again

        if ("/".equals(remotePath)) {
            // The root row is stored with an empty parent path and an empty name.
            parentPath = "";
            folderName = "";
        }
        else {
            // e.g. "/a/b" gives parent "/a" and name "b".
            java.io.File f = new java.io.File(remotePath);
            parentPath = f.getParent();
            folderName = f.getName();
        }

        boolean validChildren;
        // Reads the flag from the folder's own row, looked up by its normalized parent path and
        // name.
        try (Cursor c = ((SQLiteDatabase) remoteEntryCache.target).query(
                "RemoteEntries",
                new String[]{"validChildren"},
                "parentPathLower = ? and nameLower = ?",
                new String[]{PathJoiner.normalize(parentPath), PathJoiner.normalize(folderName)},
                null, null, null, null)) {
            // A missing row counts as invalid, so new or removed folders are fetched from Drive.
            validChildren = c.moveToFirst() && (c.getInt(0) != 0);
        }

        // Valid children need no Drive call for this folder; its cached subfolders are still
        // visited, since their own flags may be unset.
        if (validChildren) {
            Logger.debug("Children still valid, collect subfolders to recurse into them: {}", remotePath);

            for (RemoteEntry re : remoteEntryCache.listEntries(remotePath, true))
                if (re.isFolder)
                    subPaths.add(re.getPath());
        }
        else {
            Logger.debug("Children invalid, refetch: {}", remotePath);

            // remember the old children so that the ones that don't exist anymore can be deleted
            HashSet<String> oldChildren = new HashSet();

            Logger.debug("Remember old children: {}", remotePath);
            // Child paths are lowercased so that removing current children below matches
            // regardless of case.
            for (RemoteEntry re : remoteEntryCache.listEntries(remotePath, false))
                oldChildren.add(re.getPath().toLowerCase(Locale.getDefault()));

            // Resolving the folder through findEntry gives its current id even when the cached
            // entry was dropped by the changes feed.
            RemoteEntry folderEntry = findEntry(remotePath, true);

            // A folder that no longer resolves is removed from the store with its subtree and adds
            // nothing to the count.
            if (folderEntry == null) {
                // the folder does not exist anymore, remove it and all its children
                Logger.debug("Can't fetch folder metadata, delete it and all its children: {}", remotePath);
                remoteEntryCache.deleteEntryTree(remotePath);
                return 0;
            }

            // Lists all children without a filter, which also trashes byte-identical copies as
            // fetchFolderContents does.
            ArrayList<RemoteEntry> children = fetchFolderContents(remotePath, folderEntry.id, null, false);
            // store entry in database
            cacheAncestors(rootPath, folderEntry);

            // Each current child is written under the root path and struck from the old set, so
            // what remains afterwards no longer exists on Drive.
            for (RemoteEntry re : children) {
                remoteEntryCache.upsertEntry(rootPath, re);
                oldChildren.remove(re.getPath().toLowerCase(Locale.getDefault()));   // we still have this child, don't remove it
                if (re.isFolder)
                    subPaths.add(re.getPath());  // recurse into subfolders
            }

            Logger.debug("Delete old children that do not exist anymore: {}", remotePath);
            // Removed children are deleted with their subtrees.
            for (String remove : oldChildren)
                remoteEntryCache.deleteEntryTree(remove);

            // mark the children of this folder as valid
            if ("/".equals(remotePath)) {
                // The folder's row key is computed again for the flag update below.
                parentPath = "";
                folderName = "";
            } else {
                java.io.File f = new java.io.File(remotePath);
                parentPath = f.getParent();
                folderName = f.getName();
            }
            ContentValues values = new ContentValues();
            // updatedAt records when the children were last fetched, in epoch milliseconds.
            values.put("updatedAt", System.currentTimeMillis());
            values.put("validChildren", true);
            // Marks the children valid so the next refresh can skip this folder until the changes
            // feed invalidates it; a missing row is only logged.
            int rows = ((SQLiteDatabase) remoteEntryCache.target).update("RemoteEntries", values,
                    "parentPathLower = ? and nameLower = ?",
                    new String[]{parentPath.toLowerCase(Locale.getDefault()), PathJoiner.normalize(folderName)});
            if (rows >= 1)
                Logger.trace("UPDATE validChildren => true {} ({})", remotePath, rows);
            else
                Logger.error("Failed setValidChildren (updated={}): {}", rows, remotePath);
            // Each refetched folder adds its number of children to the count.
            nEncounteredChanges += children.size();
        }

        // recurse into all subfolders
        CollectionsKt.sort(subPaths);
        // Subfolders are visited in sorted order with the same root path, so their rows stay tied
        // to this root.
        for (String subPath : subPaths) {
            nEncounteredChanges += refreshFolderCache(rootPath, subPath);
        }

        return nEncounteredChanges;
    }

    @Override
    public final String computeMd5(FileEntry localFile) {
        String path = localFile.path;
        // try-with-resources closes the stream on both success and failure.
        try (InputStream is = localFile.openStream()) {
            long t0 = System.currentTimeMillis();
            // Hex MD5 of the local content, for comparison with the md5Checksum Drive reports for
            // files.
            String hex = Hashes.md5(is);
            Logger.trace("MD5 for {} ({} bytes): {} ({} ms)", path, localFile.getSize(), hex, System.currentTimeMillis() - t0);
            return hex;
        } catch (Exception e) {
            // I/O error occurred or file no longer exists
            Logger.error("Can't compute MD5 for file {}", path, e);
            // Any read failure, including a file that disappeared, yields null rather than an
            // exception.
            return null;
        }
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic erasure makes the cast unchecked, and T is inferred as RuntimeException at each
        // call site, so the compiler accepts a checked exception without a throws clause; the
        // method never returns, and the return type only lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }

    /** The root entries, for the folder chooser. */
    @SuppressWarnings("unchecked")
    public final ArrayList<RemoteEntry> listRoots() {
        // getRootEntries returns a raw list, but it holds only RemoteEntry objects, so the
        // unchecked cast holds.
        return (ArrayList<RemoteEntry>) getRootEntries();
    }

    public final String getDisplayPath(String path) {
        return toDisplayPath(path);
    }

    /** Whether the account can be reached with its token. */
    public final boolean authenticate() {
        return checkConnection();
    }

    public final DriveAccount getAccount() {
        return driveAccount;
    }

    // The sync service opens and closes the remote entry cache around a pass under these names.

    public final void beginSync(SyncMode syncMode) throws RemoteException {
        // Opening the cache also refreshes it, so starting a pass can make many Drive calls and
        // throw RemoteException.
        openRemoteEntryCache(syncMode);
    }

    public final void endSync(SyncMode syncMode) {
        closeRemoteEntryCache(syncMode);
    }
}
