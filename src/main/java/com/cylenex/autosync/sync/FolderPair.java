/*
 * Holds one pairing of a local folder with a folder on a remote account, together with its filter
 * rules, size limits and autosync conditions, and saves and restores it as JSON through Gson using
 * only its @Expose fields. Most getters for limits and autosync conditions go through
 * isUsingCustomSettings: when the pair's override flag is off, or AccessGate is locked, they read
 * the global preferences instead of the pair's own fields. The sync side filters local entries
 * with shouldSyncFile and isPathIncluded, maps paths between the two folders with
 * computeRemotePath and computeLocalPath, and gets the per-pair SyncDatabase from
 * openSyncDatabase, which shares it through a static map under SyncDatabase.lock. New ids come
 * from the static idCounter, which every constructor call advances.
 */
package com.cylenex.autosync.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.firebase.Firebase;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.firebase.crashlytics.FirebaseCrashlyticsKt;
import com.cylenex.drivesync.R;

import java.io.File;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.WeakHashMap;

import app.core.AccessGate;
import app.core.AccountRegistry;
import app.core.GsonConfigBuilder;
import app.core.StringUtils;
import app.core.FileEntry;
import app.core.PathJoiner;
import app.core.AppContext;
import app.core.RemoteAccount;
import app.core.PathUtils;
import app.core.StringChecks;
import app.core.AccountList;
import app.core.Logger;
import app.core.ResolvedPath;
import app.core.AppLog;
import app.core.SyncDatabase;
import app.core.SyncMethodCompanion;
import app.core.RemoteConnection;
import app.core.AppSettingsHelper;
import app.core.AppSettings;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Field defaults are set in the public constructor, which the Gson-only constructor also runs;
 * equals and hashCode compare the stored field values, not the effective values the getters
 * return.
 */
public final class FolderPair {

    @SerializedName(value = "id")
    @Expose
    private final long pairId;

    /**
     * Seeded from the clock in seconds minus one billion, taken as an absolute value; each
     * constructor call pre-increments it, so the first pair made in a process gets the seed plus
     * one. It is static and not exposed, so it is reseeded from the clock at every process start
     * rather than restored from saved pairs.
     */
    public static long idCounter = Math.abs((System.currentTimeMillis() / 1000) - 1000000000L);

    @SerializedName(value = "name")
    @Expose
    private String name;

    @SerializedName(value = "localFolder")
    @Expose
    private String localFolder = "";

    /**
     * Together with remoteAccountId this comes from the RemoteAccount given to the constructor;
     * findRemoteAccount matches on the id alone.
     */
    @SerializedName(value = "remoteAccountType")
    @Expose
    private String remoteAccountType;

    @SerializedName(value = "remoteAccountId")
    @Expose
    private String remoteAccountId;

    @SerializedName(value = "remoteFolder")
    @Expose
    private String remoteFolder;

    @SerializedName(value = "syncMethod")
    @Expose
    private SyncMethod syncMethod;

    @SerializedName(value = "waitBeforeDelete")
    @Expose
    private long waitBeforeDelete;

    @SerializedName(value = "enabled")
    @Expose
    private boolean enabled;
    // Can be null (unset, use global setting)
    @SerializedName(value = "excludeHiddenFiles")
    @Expose
    private Boolean excludeHiddenFiles;

    @SerializedName(value = "excludeSubdirs")
    @Expose
    private boolean excludeSubdirs;

    @SerializedName(value = "deleteEmptySubdirs")
    @Expose
    private boolean deleteEmptySubdirs;

    @SerializedName(value = "remotePermanentDelete")
    @Expose
    private boolean remotePermanentDelete;

    @SerializedName(value = "instantUpload")
    @Expose
    private boolean instantUpload;

    @SerializedName(value = "includeNamePatterns")
    @Expose
    private String includeNamePatterns;

    @SerializedName(value = "excludeNamePatterns")
    @Expose
    private String excludeNamePatterns;

    @SerializedName(value = "overrideSyncOptions")
    @Expose
    private boolean overrideSyncOptions;

    /**
     * Per-pair limit, read only while isUsingCustomSettings is true; shouldSyncFile does not apply
     * an upload limit of 0 or less.
     */
    @SerializedName(value = "uploadSizeLimit")
    @Expose
    private long uploadSizeLimit;
    @SerializedName(value = "downloadSizeLimit")
    @Expose
    private long downloadSizeLimit;
    /**
     * Null means the 3G limit follows the matching non-3G limit; see getEffectiveUploadLimit3g and
     * usesDefaultSizeLimits.
     */
    @SerializedName(value = "uploadSizeLimit3g")
    @Expose
    private Long uploadSizeLimit3g;
    @SerializedName(value = "downloadSizeLimit3g")
    @Expose
    private Long downloadSizeLimit3g;

    @SerializedName(value = "autosyncEnabled")
    @Expose
    private boolean autosyncEnabled;
    @SerializedName(value = "autosyncNetworkType")
    @Expose
    private int autosyncNetworkType;
    /**
     * Gson also accepts the alternate key autosyncWifiWhitelist when reading, but toJson writes
     * the value under autosyncWifiAllowlist.
     */
    @SerializedName(value = "autosyncWifiAllowlist", alternate = "autosyncWifiWhitelist")
    @Expose
    private String[] autosyncWifiAllowlist;
    @SerializedName(value = "autosync3gRoaming")
    @Expose
    private boolean autosync3gRoaming;
    @SerializedName(value = "autosyncChargingOnly")
    @Expose
    private boolean autosyncChargingOnly;
    /**
     * The constructor sets 50, the same default that getAutosyncMinBat uses for the global
     * preference.
     */
    @SerializedName(value = "autosyncMinBat")
    @Expose
    private int autosyncMinBat;

    public static final int ZERO = 0;

    /** For Gson, which then gives the saved pairs the settings and defaults a new pair has. */
    private FolderPair() {
        // Each Gson-made pair still takes a number from idCounter here, before Gson writes the
        // stored id over pairId.
        this(null);
    }

    /**
     * A null account leaves the account type and id null; localFolder and remoteFolder start
     * empty, so isValid stays false until both folders are set.
     */
    public FolderPair(RemoteAccount account) {
        this.pairId = ++idCounter;
        this.remoteAccountType = (account != null ? account.getAccountType() : null);
        this.remoteAccountId = (account != null ? account.getAccountId() : null);
        this.remoteFolder = "";
        this.syncMethod = SyncMethod.TWO_WAY;
        this.excludeHiddenFiles = Boolean.TRUE; // App defaults to yes
        this.autosyncEnabled = true;
        this.autosyncMinBat = 50;
        // settings has no @Expose and is not written by toJson; Gson-made pairs also get it here,
        // because Gson goes through this constructor.
        this.settings = AppSettingsHelper.getInstance();
    }

    // Clears the pair's own hidden-files setting so the global preference applies again
    public static final void resetExcludeHiddenFiles(FolderPair pair) {
        // The next shouldSkipHiddenFiles call copies the global PREF_UPLOAD_SKIP_HIDDEN value back
        // into the field.
        pair.excludeHiddenFiles = null;
    }

    public final String toJson() {
        GsonBuilder bd = new GsonBuilder();
        // The SyncMethod adapter must be registered before create() so the sync method is written
        // by that adapter.
        bd.registerTypeAdapter(SyncMethod.class, new SyncMethod.GsonAdapter());
        // Without this filter Gson would also try to write settings, displayName and displayPath,
        // which carry no @Expose.
        bd.excludeFieldsWithoutExposeAnnotation();
        return bd.create().toJson(this);
    }

    /** Effective upload limit for 3G/4G: uses global settings when not overriding, or overridden value when overriding. */
    public final long getEffectiveUploadLimit3g() {
        // Example: with overriding on, uploadSizeLimit at 10 MiB and uploadSizeLimit3g null, the
        // 3G limit is 10 MiB; with overriding off it is the stored global
        // PREF_UPLOAD_MAX_FILE_SIZE_3G, or 20 MiB (20,971,520) when that preference is unset.
        if (!isUsingCustomSettings()) {
            return AppSettingsHelper.getInstance().prefs
                    .getLong("PREF_UPLOAD_MAX_FILE_SIZE_3G", 1024 * 1024 * 20);
        }
        Long limit3g = this.uploadSizeLimit3g;
        return limit3g != null ? limit3g : getEffectiveUploadLimit();
    }

    /**
     * With overriding off this is the global PREF_UPLOAD_MAX_FILE_SIZE, 20 MiB when unset; with
     * overriding on it is the pair's own uploadSizeLimit.
     */
    public final long getEffectiveUploadLimit() {
        if (!isUsingCustomSettings()) {
            return AppSettingsHelper.getInstance().prefs
                    .getLong("PREF_UPLOAD_MAX_FILE_SIZE", 1024 * 1024 * 20);
        }
        return this.uploadSizeLimit;
    }

    /**
     * Same fallback order as the upload version, but the global default when the preference is
     * unset is 0.
     */
    public final long getEffectiveDownloadLimit3g() {
        if (!isUsingCustomSettings()) {
            return AppSettingsHelper.getInstance().prefs
                    .getLong("PREF_DOWNLOAD_MAX_FILE_SIZE_3G", 0);
        }
        Long limit3g = this.downloadSizeLimit3g;
        return limit3g != null ? limit3g : getEffectiveDownloadLimit();
    }

    public final long getEffectiveDownloadLimit() {
        if (!isUsingCustomSettings()) {
            return AppSettingsHelper.getInstance().prefs
                    .getLong("PREF_DOWNLOAD_MAX_FILE_SIZE", 0);
        }
        return this.downloadSizeLimit;
    }

    /**
     * The checks run in this order and stop at the first refusal: outside the local folder,
     * ignored by the global preferences, inside a globally excluded folder, then, with
     * excludeSubdirs, any entry whose parent is not exactly localFolder. Name patterns are not
     * applied here; isPathIncluded does that.
     */
    public final boolean shouldSyncFile(FileEntry fo) {
        String localPath = fo.path;
        String relativePath = getRelativeLocalPath(localPath);
        if (relativePath == null) {
            return false;
        }
        if (isIgnoredByPreferences(fo)) {
            return false;
        }
        if (isInExcludedFolder(localPath)) {
            Logger.debug("Local file/folder {} matches exclude pattern, skip", localPath);
            return false;
        }
        if (this.excludeSubdirs) {
            // Exact string comparison of the stored localFolder with the entry's parent path, so
            // only direct children of the folder pass.
            boolean direct = Intrinsics.areEqual(this.localFolder, fo.getParentPath());
            if (!direct) return false;
        }
        // The size and readability checks apply only to files; folders that got this far pass.
        if (fo.isFile()) {
            long maxUploadSize = getEffectiveUploadLimit();
            long maxUploadSize3g = getEffectiveUploadLimit3g();
            long fileSize = fo.getSize();
            // A readable file is refused only when both limits are positive and it is larger than
            // both. Example: with limits of 20 MiB and 5 MiB, a 10 MiB file passes and a 30 MiB
            // file is refused; with either limit at 0 the size never refuses a file.
            if (!fo.isReadable()
                    || maxUploadSize > 0 && fileSize > maxUploadSize
                    && maxUploadSize3g > 0 && fileSize > maxUploadSize3g) {
                return false;
            }
        }
        return true;
    }

    /**
     * Taken from AppSettingsHelper.getInstance() in the constructor and not serialized;
     * isInExcludedFolder and shouldSkipHiddenFiles read it, while the size getters call
     * getInstance() again.
     */
    public final AppSettings settings;


    /**
     * Mixes the same fields that equals compares, multiplying by 31 at each step. name,
     * remotePermanentDelete, instantUpload and the Wi-Fi allowlist take part in neither, so pairs
     * that differ only in those are equal and hash alike. A shouldSkipHiddenFiles call can fill
     * excludeHiddenFiles and so change this hash.
     */
    @Override
    public final int hashCode() {
        int prime = 31;
        int result = ZERO;
        result = prime * result + (int) (pairId ^ (pairId >>> 32));
        result = prime * result + ((localFolder.length() == 0) ? localFolder.hashCode() : ZERO);
        result = prime * result + ((remoteAccountType == null) ? ZERO : remoteAccountType.hashCode());
        result = prime * result + ((remoteAccountId == null) ? ZERO : remoteAccountId.hashCode());
        result = prime * result + ((remoteFolder.length() == 0) ? remoteFolder.hashCode() : ZERO);
        result = prime * result + syncMethod.hashCode();
        result = prime * result + (int) (waitBeforeDelete ^ (waitBeforeDelete >>> 32));
        result = prime * result + ((excludeHiddenFiles == null) ? ZERO : excludeHiddenFiles.hashCode());
        result = prime * result + (excludeSubdirs ? 1 : 0);
        result = prime * result + (deleteEmptySubdirs ? 1 : 0);
        result = prime * result + ((includeNamePatterns == null) ? ZERO : includeNamePatterns.hashCode());
        result = prime * result + ((excludeNamePatterns == null) ? ZERO : excludeNamePatterns.hashCode());
        result = prime * result + (overrideSyncOptions ? 1 : 0);
        result = prime * result + (int)(uploadSizeLimit ^ (uploadSizeLimit >>> 32));
        result = prime * result + (int)(downloadSizeLimit ^ (downloadSizeLimit >>> 32));
        result = prime * result + ((uploadSizeLimit3g == null) ? ZERO : uploadSizeLimit3g.hashCode());
        result = prime * result + ((downloadSizeLimit3g == null) ? ZERO : downloadSizeLimit3g.hashCode());
        result = prime * result + (autosyncEnabled ? 1 : 0);
        result = prime * result + autosyncNetworkType;
        result = prime * result + (autosync3gRoaming ? 1 : 0);
        result = prime * result + (autosyncChargingOnly ? 1 : 0);
        result = prime * result + autosyncMinBat;
        result = prime * result + (enabled ? 1 : 0);
        return result;
    }

    /**
     * Compares stored values, not effective ones, so two pairs with overriding off but different
     * per-pair limits are unequal even though their getters return the same global values.
     * Primitive fields are checked first, then the object fields with null-safe comparisons.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || !FolderPair.class.equals(obj.getClass())) {
            return false;
        }
        FolderPair other = (FolderPair) obj;
        if (this.pairId != other.pairId) return false;
        if (this.waitBeforeDelete != other.waitBeforeDelete) return false;
        if (this.excludeSubdirs != other.excludeSubdirs) return false;
        if (this.deleteEmptySubdirs != other.deleteEmptySubdirs) return false;
        if (this.overrideSyncOptions != other.overrideSyncOptions) return false;
        if (this.uploadSizeLimit != other.uploadSizeLimit) return false;
        if (this.downloadSizeLimit != other.downloadSizeLimit) return false;
        if (this.autosyncEnabled != other.autosyncEnabled) return false;
        if (this.autosyncNetworkType != other.autosyncNetworkType) return false;
        if (this.autosync3gRoaming != other.autosync3gRoaming) return false;
        if (this.autosyncChargingOnly != other.autosyncChargingOnly) return false;
        if (this.autosyncMinBat != other.autosyncMinBat) return false;
        if (this.enabled != other.enabled) return false;
        if (this.localFolder.length() != 0 ? !Intrinsics.areEqual(this.localFolder, other.localFolder) : other.localFolder.length() != 0) return false;
        if (this.remoteAccountType != null ? !Intrinsics.areEqual(this.remoteAccountType, other.remoteAccountType) : other.remoteAccountType != null) return false;
        if (this.remoteAccountId != null ? !Intrinsics.areEqual(this.remoteAccountId, other.remoteAccountId) : other.remoteAccountId != null) return false;
        if (this.remoteFolder.length() != 0 ? !Intrinsics.areEqual(this.remoteFolder, other.remoteFolder) : other.remoteFolder.length() != 0) return false;
        if (this.syncMethod != other.syncMethod) return false;
        if (this.excludeHiddenFiles != null ? !Intrinsics.areEqual(this.excludeHiddenFiles, other.excludeHiddenFiles) : other.excludeHiddenFiles != null) return false;
        if (this.includeNamePatterns != null ? !Intrinsics.areEqual(this.includeNamePatterns, other.includeNamePatterns) : other.includeNamePatterns != null) return false;
        if (this.excludeNamePatterns != null ? !Intrinsics.areEqual(this.excludeNamePatterns, other.excludeNamePatterns) : other.excludeNamePatterns != null) return false;
        if (this.uploadSizeLimit3g != null ? !Intrinsics.areEqual(this.uploadSizeLimit3g, other.uploadSizeLimit3g) : other.uploadSizeLimit3g != null) return false;
        if (this.downloadSizeLimit3g != null ? !Intrinsics.areEqual(this.downloadSizeLimit3g, other.downloadSizeLimit3g) : other.downloadSizeLimit3g != null) return false;
        return true;
    }

    public final long getId() {
        return pairId;
    }

    public final String getLocalFolder() {
        return localFolder;
    }

    /**
     * Returns the local folder path with a trailing slash.
     */
    public final String getLocalFolderWithSlash() {
        // Example: /laptop is joined with a slash to give /laptop/, while /laptop/ is returned as
        // it is.
        return StringsKt.endsWith(this.localFolder, "/", false) ? this.localFolder : PathJoiner.join(this.localFolder, "/");
    }

    public final String getRemoteFolder() {
        return remoteFolder;
    }

    /**
     * Returns the remote folder path with a trailing slash.
     */
    public final String getRemoteFolderWithSlash() {
        return StringsKt.endsWith(this.remoteFolder, "/", false) ? this.remoteFolder : PathJoiner.join(this.remoteFolder, "/");
    }

    // The sync engine and the sync service ask for some of these values under shorter names.

    public final SyncMethod syncMethod() {
        return getSyncMethod();
    }

    /** The local folder with a trailing slash, as the sync engine joins paths to it. */
    public final String localFolder() {
        return getLocalFolderWithSlash();
    }

    /** The remote folder with a trailing slash, as the sync engine joins paths to it. */
    public final String remoteFolder() {
        return getRemoteFolderWithSlash();
    }

    public final boolean removeEmptyFolders() {
        return isDeleteEmptySubdirs();
    }

    public final boolean shouldSync(FileEntry fo) {
        return shouldSyncFile(fo);
    }

    public final boolean isIgnored(FileEntry fo) {
        return isIgnoredByPreferences(fo);
    }

    public final boolean isExcluded(String localPath) {
        return isInExcludedFolder(localPath);
    }

    public final boolean isIncluded(String localPath) {
        return isPathIncluded(localPath);
    }

    public final String toRelativePath(String localPath) {
        return getRelativeLocalPath(localPath);
    }

    /**
     * Like every openSyncDatabase call, this counts one more reference on the shared database.
     */
    public final SyncDatabase openSyncItemDb() {
        return openSyncDatabase();
    }

    public final boolean isRemotePermanentDelete() {
        return remotePermanentDelete;
    }

    public final SyncMethod getSyncMethod() {
        return this.syncMethod;
    }

    public final long getWaitBeforeDelete() {
        return waitBeforeDelete;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    /** A pair can sync while its account is still there and both of its folders are set. */
    public final boolean isValid() {
        // TextUtils.isEmpty treats null and empty alike, so a missing folder fails the same way as
        // an empty one; the account is searched for again on every call.
        return findRemoteAccount() != null && !TextUtils.isEmpty(localFolder) && !TextUtils.isEmpty(remoteFolder);
    }

    /**
     * True while both 3G limits are null, meaning both follow the non-3G limits;
     * setUseDefaultSizeLimits switches between the two states.
     */
    public final boolean usesDefaultSizeLimits() {
        return this.uploadSizeLimit3g == null && this.downloadSizeLimit3g == null;
    }

    public final boolean shouldSkipHiddenFiles() {
        if (this.excludeHiddenFiles == null) {
            // On the first call with no per-pair value, the global preference is copied into the
            // field, so later changes to that preference no longer reach this pair and toJson
            // saves the copied value; resetExcludeHiddenFiles undoes this.
            this.excludeHiddenFiles = settings.prefs.getBoolean("PREF_UPLOAD_SKIP_HIDDEN", false);
        }
        return this.excludeHiddenFiles;
    }

    /**
     * Returns the part of localPath below the local folder, "" for the folder itself, and null for
     * a path outside it. The caller's path is lowercased with the default locale for the
     * comparison, but the cut is made on the original string at the length of the unnormalized
     * folder with its slash, so the result keeps the caller's letter case. Example: with folder
     * /laptop and PathJoiner.normalize leaving /laptop/ as it is, /laptop/sub/a.txt gives
     * sub/a.txt, /laptop gives "", and /other/a.txt gives null.
     */
    public final String getRelativeLocalPath(String localPath) {
        String lowerLocalPath = localPath.toLowerCase(Locale.getDefault());
        String tempLocalFolder = getLocalFolderWithSlash();
        String localFolderSlash = PathJoiner.normalize(tempLocalFolder);
        if (localFolderSlash.equals(lowerLocalPath + "/")) {
            return "";
        } else if (StringsKt.startsWith(lowerLocalPath, localFolderSlash, false)) {
            return localPath.substring(tempLocalFolder.length());
        }
        return null; // path is not in folder pair
    }

    /**
     * Same scheme as getRelativeLocalPath, except that the remote path goes through
     * PathJoiner.normalize instead of being lowercased; the cut is again made on the original
     * remotePath. Example: with folder /public, /public/sub/f.txt gives sub/f.txt.
     */
    public final String getRelativeRemotePath(String remotePath) {
        String remoteFolderSlash = PathJoiner.normalize(remotePath);
        String tempRemoteFolder = getRemoteFolderWithSlash();
        String tempRemoteFolderSlash = PathJoiner.normalize(tempRemoteFolder);
        if (tempRemoteFolderSlash.equals(remoteFolderSlash + "/")) {
            return "";
        } else if (StringsKt.startsWith(remoteFolderSlash, tempRemoteFolderSlash, false)) {
            return remotePath.substring(tempRemoteFolder.length());
        }
        return null; // path is not in folder pair
    }

    /**
     * Maps <code>localPath</code> to a remote path by joining its part relative to the local folder
     * with the remote folder.
     * <pre>
     * local folder: /laptop
     * remote folder: /public
     * localPath = /laptop/subfolder/file.txt
     *
     * --> remote path for file: /public/subfolder/file.txt
     * </pre>
     * If the file is known in database <code>sdb</code> under a different remote path, the mismatch
     * is logged and reported.
     *
     * @param localPath the local path from which the 'subfolder/' part will be derived.
     * @param sdb       Database for the folder pair
     * @return joined remote path
     */
    public final String computeRemotePath(String localPath, SyncDatabase sdb) {
        // The method returns the computed join in every case; the database lookup below only
        // checks that value and never changes the result.
        String relativePath = getRelativeLocalPath(localPath);
        String remotePath = PathJoiner.join(getRemoteFolderWithSlash(), relativePath);
        File localFile = new File(localPath);
        String parentFolder = localFile.getParent();
        if (parentFolder == null) parentFolder = "";
        String name = localFile.getName();
        // Looks the file up by its local parent folder and name as java.io.File splits them; a
        // path with no parent uses "" as its folder.
        ResolvedPath details = sdb.findByLocalPath(parentFolder, name);
        if (details != null) {
            // A stored row with a null remoteName yields just its remote folder as the path to
            // compare.
            String dbRemotePath = new File(details.remoteFolder, details.remoteName != null ? details.remoteName : "").getPath();
            if (!Intrinsics.areEqual(dbRemotePath, remotePath)) {
                // differences only in Unicode normalization or letter case are not reported
                String dbFolded = Normalizer.normalize(dbRemotePath, Normalizer.Form.NFC).toLowerCase(Locale.getDefault());
                String computedFolded = Normalizer.normalize(remotePath, Normalizer.Form.NFC).toLowerCase(Locale.getDefault());
                if (!dbFolded.equals(computedFolded)) {
                    String errMsg = StringUtils.concat("Remote path mismatch: computed:'", remotePath, "', db:'", dbRemotePath, "'; localPath:'")
                            + localPath + "'";
                    Logger.error(errMsg);
                    // The exception is created only so Crashlytics can record it; it is not
                    // thrown, so the caller goes on with the computed path.
                    Exception ex = new IllegalStateException(errMsg);
                    FirebaseCrashlyticsKt.getCrashlytics(Firebase.INSTANCE).recordException(ex);
                }
            }
        }
        return remotePath;
    }

    /**
     * Returns the shared database of this folder pair, creating it on first use, and counts the reference.
     */
    public final SyncDatabase openSyncDatabase() {
        // Java monitors are reentrant, so the inner blocks on the same lock take no second lock.
        // The lookup, creation and count all run under SyncDatabase.lock, so two callers of this
        // method for the same pairId cannot create two instances; pairs with equal ids share one
        // database.
        Object lock = SyncDatabase.lock;
        synchronized (lock) {
            WeakHashMap instances;
            SyncDatabase db;
            synchronized (lock) {
                instances = SyncDatabase.instances;
                db = (SyncDatabase) instances.get(pairId);
            }
            if (db == null) {
                db = new SyncDatabase(this);
                // initialize runs before the instance is put in the map, so other callers of this
                // method never get a database that has not been initialized.
                SyncDatabase.initialize(db);
                synchronized (lock) {
                    instances.put(pairId, db);
                }
            }
            // Every call raises refCount by one, including the call that creates the database.
            db.refCount++;
            return db;
        }
    }

    /**
     * Maps <code>remotePath</code> to a local path by joining its part relative to the remote folder
     * with the local folder.
     *
     * <pre>
     * local folder: /laptop
     * remote folder: /public
     * remotePath = /public/subfolder/file.txt
     *
     * --> local path for file: /laptop/subfolder/file.txt
     * </pre>
     * If the file is known in database <code>sdb</code> under a different local path, the mismatch
     * is logged and reported.
     *
     * @param remotePath the remote path from which the 'subfolder/' part will be derived.
     * @param sdb        Database for the folder pair
     * @return joined local path
     */
    public final String computeLocalPath(String remotePath, SyncDatabase sdb) {
        // This mirrors computeRemotePath with the roles swapped: the result is always the computed
        // join, and the lookup by remote parent folder and name only checks it, reporting a
        // mismatch the same way.
        String relativePath = getRelativeRemotePath(remotePath);
        String localPath = PathJoiner.join(getLocalFolderWithSlash(), relativePath);
        File remoteFile = new File(remotePath);
        String parentFolder = remoteFile.getParent();
        if (parentFolder == null) parentFolder = "";
        String name = remoteFile.getName();
        ResolvedPath details = sdb.findByRemotePath(parentFolder, name);
        if (details != null) {
            String dbLocalPath = new File(details.localFolder, details.localName != null ? details.localName : "").getPath();
            if (!Intrinsics.areEqual(dbLocalPath, localPath)) {
                // differences only in Unicode normalization or letter case are not reported
                String dbFolded = Normalizer.normalize(dbLocalPath, Normalizer.Form.NFC).toLowerCase(Locale.getDefault());
                String computedFolded = Normalizer.normalize(localPath, Normalizer.Form.NFC).toLowerCase(Locale.getDefault());
                if (!dbFolded.equals(computedFolded)) {
                    String errMsg = StringUtils.concat("Local path mismatch: computed:'", localPath, "', db:'", dbLocalPath, "'; remotePath:'")
                            + remotePath + "'";
                    Logger.error(errMsg);
                    Exception ex = new IllegalStateException(errMsg);
                    FirebaseCrashlyticsKt.getCrashlytics(Firebase.INSTANCE).recordException(ex);
                }
            }
        }
        return localPath;
    }

    public final void setEnabled(boolean aEnabled) {
        enabled = aEnabled;
    }

    @Override
    public final String toString() {
        return "FolderPair{" +
                "id=" + pairId +
                ", localFolder='" + localFolder + '\'' +
                ", remoteAccountType='" + remoteAccountType + '\'' +
                ", remoteAccountId='" + remoteAccountId + '\'' +
                ", remoteFolder='" + remoteFolder + '\'' +
                ", syncMethod=" + syncMethod +
                ", waitBeforeDelete=" + waitBeforeDelete +
                ", excludeHiddenFiles=" + excludeHiddenFiles +
                ", excludeSubdirs=" + excludeSubdirs +
                ", deleteEmptySubdirs=" + deleteEmptySubdirs +
                ", includeNamePatterns='" + includeNamePatterns + '\'' +
                ", excludeNamePatterns='" + excludeNamePatterns + '\'' +
                ", overrideSyncOptions=" + overrideSyncOptions +
                ", uploadSizeLimit=" + uploadSizeLimit +
                ", downloadSizeLimit=" + downloadSizeLimit +
                ", uploadSizeLimit3g=" + uploadSizeLimit3g +
                ", downloadSizeLimit3g=" + downloadSizeLimit3g +
                ", autosyncEnabled=" + autosyncEnabled +
                ", autosyncNetworkType=" + autosyncNetworkType +
                ", autosync3gRoaming=" + autosync3gRoaming +
                ", autosyncChargingOnly=" + autosyncChargingOnly +
                ", autosyncMinBat=" + autosyncMinBat +
                ", enabled=" + enabled +
                '}';
    }

    /**
     * @return the name, or null if no name is set
     */
    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }


    public final String getRemoteAccountId() {
        return remoteAccountId;
    }

    public String displayName;

    public String displayPath;

    // return remote display path; when several accounts exist, the account name is put on a line before it
    public final String getRemoteDisplayPath() {
        // A blank remote folder gives "" without touching the account list. If no matching account
        // is found, the raw remoteFolder is returned without the display conversion. With two or
        // more accounts the name goes first: an account named Work with folder /docs gives Work, a
        // newline, then the display form of /docs.
        if (StringChecks.isBlank(remoteFolder)) {
            return "";
        }
        String accountName = "";
        String path = remoteFolder;
        AccountList accounts = AccountRegistry.accountList;
        if (accounts.getAccounts().size() > 0) {
            RemoteAccount account = findRemoteAccount();
            if (account != null) {
                if (AccountRegistry.accountList.getAccounts().size() > 1) {
                    accountName = PathJoiner.join(account.getDisplayName(), "\n");
                }
                path = RemoteConnection.toDisplayPath(path);
            }
        }
        return PathJoiner.join(accountName, path);
    }

    public final void setLocalFolder(String localFolder) {
        this.localFolder = localFolder;
    }

    public final void setAutosyncEnabled(boolean enabled) {
        this.autosyncEnabled = enabled;
    }

    public final void setAutosyncNetworkType(int autosyncNetworkType) {
        this.autosyncNetworkType = autosyncNetworkType;
    }

    /**
     * Global mapping: PREF_AUTOSYNC_NETWORKS equal to "any" gives 1, and any other value,
     * including the default "wifi", gives 0.
     */
    public final int getAutosyncNetworkType() {
        if (isUsingCustomSettings()) {
            return this.autosyncNetworkType;
        }
        Context context = AppContext.context;
        if (context != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            boolean useWiFi = "any".equals(prefs.getString("PREF_AUTOSYNC_NETWORKS", "wifi"));
            return useWiFi ? 1 : 0;
        } else {
            AppLog.assertionFailed("AppContext.get() should never return null");
            return 0;
        }
    }

    /**
     * With overriding on, a null stored list becomes an empty array, so this branch never returns
     * null.
     */
    public final String[] getAutosyncWifiAllowlist() {
        if (!isUsingCustomSettings()) {
            return AppSettingsHelper.getInstance().getWifiAllowlist();
        }
        return autosyncWifiAllowlist != null ? autosyncWifiAllowlist : new String[0];
    }

    public final void setAutosyncWifiAllowlist(String[] ssids) {
        this.autosyncWifiAllowlist = ssids;
    }

    /**
     * The global default is false when the preference is missing, while a new pair's own field
     * starts true; that field is used only once overriding is on, and setOverrideSyncOptions
     * replaces it with the global value when overriding is switched on.
     */
    public final boolean isAutosyncEnabled() {
        if (!isUsingCustomSettings()) {
            Context context = AppContext.context;
            if (context != null) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                return prefs.getBoolean("PREF_AUTOSYNC_ENABLED", false);
            } else {
                AppLog.assertionFailed("AppContext.get() should never return null");
                return false;
            }
        }
        return this.autosyncEnabled;
    }

    /**
     * @return display name of the sync method
     */
    public final String getSyncMethodDisplayName() {
        // Returns "" when the index from SyncMethodCompanion.displayIndexOf falls outside
        // R.array.displaySyncMethods, and null when there is no application context.
        Context context = AppContext.context;
        if (context != null) {
            String[] displayNames = context.getResources().getStringArray(R.array.displaySyncMethods);
            int index = SyncMethodCompanion.displayIndexOf(syncMethod, true);
            if (index >= 0 && index < displayNames.length) {
                return displayNames[index];
            }
            return "";
        } else {
            AppLog.assertionFailed("AppContext.get() should never return null");
            return null;
        }
    }

    public final void setSyncMethod(SyncMethod method) {
        syncMethod = method;
    }

    public final void setRemoteAccountId(String aRemoteAccountId) {
        remoteAccountId = aRemoteAccountId;
    }

    public final void setRemoteFolder(String aRemoteFolder) {
        remoteFolder = aRemoteFolder;
    }

    public final void setExcludeHiddenFiles(boolean excludeHiddenFiles) {
        this.excludeHiddenFiles = excludeHiddenFiles;
    }

    public final void setExcludeSubdirs(boolean excludeSubdirs) {
        this.excludeSubdirs = excludeSubdirs;
    }

    public final void setDeleteEmptySubdirs(boolean deleteEmptySubdirs) {
        this.deleteEmptySubdirs = deleteEmptySubdirs;
    }

    public final void setRemotePermanentDelete(boolean remotePermanentDelete) {
        this.remotePermanentDelete = remotePermanentDelete;
    }

    public final void setIncludeNamePatterns(String fileTypes) {
        this.includeNamePatterns = fileTypes;
    }

    public final void setExcludeNamePatterns(String excludeNamePatterns) {
        this.excludeNamePatterns = excludeNamePatterns;
    }

    /**
     * If override is set to false, then global preferences should be used instead (autosync, upload limits, etc)
     */
    public final boolean isUsingCustomSettings() {
        // The stored override flag counts only while AccessGate.isUnlocked(). When it is locked,
        // every getter that checks this falls back to the global preferences, yet
        // overrideSyncOptions itself is kept and saved, so unlocking brings the pair's own values
        // back.
        if (AccessGate.isUnlocked()) {
            return overrideSyncOptions;
        }
        return false;
    }

    public final void setOverrideSyncOptions(boolean override) {
        // On the switch from off to on only, the current effective values are copied into the
        // pair's fields, so the pair starts from what it was already using. The copy has to come
        // before overrideSyncOptions is set: the getters still see overriding as off and return
        // the global values, whereas after the flag is set they would return the pair's old
        // fields.
        if (!this.overrideSyncOptions && override) {
            // Set override options to the global settings
            this.uploadSizeLimit = getEffectiveUploadLimit();
            this.downloadSizeLimit = getEffectiveDownloadLimit();
            // The 3G limits are cleared so that they follow the non-3G limits just copied.
            this.uploadSizeLimit3g = null;
            this.downloadSizeLimit3g = null;

            this.autosyncEnabled = isAutosyncEnabled();
            this.autosyncNetworkType = getAutosyncNetworkType();
            this.autosyncWifiAllowlist = getAutosyncWifiAllowlist();
            this.autosync3gRoaming = isAutosync3gRoamingAllowed();
            this.autosyncChargingOnly = isAutosyncChargingOnly();
            this.autosyncMinBat = getAutosyncMinBat();
        }
        // Turning overriding off keeps the per-pair fields; turning it on again copies the global
        // values over them.
        this.overrideSyncOptions = override;
    }

    public final void setUseDefaultSizeLimits(boolean value) {
        // true makes both 3G limits follow the non-3G limits. false seeds only a 3G limit that is
        // still null from the current effective non-3G limit, so a 3G limit already set is kept.
        // Example: with overriding on, uploadSizeLimit at 10 MiB and uploadSizeLimit3g null,
        // passing false sets uploadSizeLimit3g to 10 MiB.
        if (value) {
            this.uploadSizeLimit3g = null;
            this.downloadSizeLimit3g = null;
        } else {
            if (this.uploadSizeLimit3g == null) {
                this.uploadSizeLimit3g = this.getEffectiveUploadLimit();
            }

            if (this.downloadSizeLimit3g == null) {
                this.downloadSizeLimit3g = this.getEffectiveDownloadLimit();
            }
        }
    }

    public final void setUploadSizeLimit(long limit) {
        this.uploadSizeLimit = limit;
    }

    public final void setDownloadSizeLimit(long limit) {
        this.downloadSizeLimit = limit;
    }

    public final void setUploadSizeLimit3g(long limit) {
        this.uploadSizeLimit3g = limit;
    }

    public final void setDownloadSizeLimit3g(long limit) {
        this.downloadSizeLimit3g = limit;
    }

    public final String getExcludeNamePatterns() {
        return excludeNamePatterns;
    }

    public final boolean isExcludeSubdirs() {
        return excludeSubdirs;
    }

    public final String getIncludeNamePatterns() {
        return includeNamePatterns;
    }

    public final boolean isDeleteEmptySubdirs() {
        return deleteEmptySubdirs;
    }

    public final void setWaitBeforeDelete(long waitBeforeDelete) {
        this.waitBeforeDelete = waitBeforeDelete;
    }

    public final void setInstantUpload(boolean value) {
        this.instantUpload = value;
    }

    public final void setAutosync3gRoaming(boolean allow) {
        this.autosync3gRoaming = allow;
    }

    public final void setAutosyncChargingOnly(boolean onlyWhenCharging) {
        this.autosyncChargingOnly = onlyWhenCharging;
    }

    public final void setAutosyncMinBat(int autosyncMinBat) {
        this.autosyncMinBat = autosyncMinBat;
    }

    /**
     * Linear search of AccountRegistry.accountList in list order that returns the first account
     * whose id matches remoteAccountId; TextUtils.equals compares null-safely, and
     * remoteAccountType is not checked.
     */
    public final RemoteAccount findRemoteAccount() {
        String accountId = getRemoteAccountId();
        AccountList accounts = AccountRegistry.accountList;
        ArrayList acctList = accounts.getAccounts();
        int i = ZERO;
        for (int j = acctList.size(); i < j; i++) {
            Object element = acctList.get(i);
            RemoteAccount account = (RemoteAccount) element;
            String aId = account.getAccountId();
            if (TextUtils.equals(aId, accountId)) {
                return account;
            }
        }
        return null;
    }

    public final boolean isIgnoredByPreferences(FileEntry fo) {
        String tmpLocalPath = fo.path;
        // Decided by the static AppSettings.isIgnoredPath on the full path, not by any setting of
        // this pair.
        return AppSettings.isIgnoredPath(tmpLocalPath);
    }

    /**
     * An excluded folder matches the path itself or any of its ancestors, found by walking up with
     * File.getParentFile until the root. Example: an excluded /sdcard/DCIM matches
     * /sdcard/DCIM/Camera/a.jpg at the second ancestor, provided PathUtils.isSameFolder treats the
     * two strings as the same folder. The list comes from settings, not from the pair's own
     * fields.
     */
    public final boolean isInExcludedFolder(String localPath) {
        AppSettings settings = this.settings;
        Iterator exclIt = settings.getExcludedFolders().iterator();
        while (exclIt.hasNext()) {
            String excludedFolder = (String) exclIt.next();

            if (PathUtils.isSameFolder(excludedFolder, localPath)) {
                return true;
            }

            for (File f = new File(localPath).getParentFile(); f != null; f = f.getParentFile()) {
                if (PathUtils.isSameFolder(excludedFolder, f.getPath())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks the file path against the hidden-files setting and the filter patterns - excludeNamePatterns
     * and includeNamePatterns.
     *
     * @param localPath local path of the file
     * @return true if the file passes the filters (should be included in synchronisation)
     */
    public final boolean isPathIncluded(String localPath) {
        // Patterns see the relative path with a leading slash, e.g. /sub/a.txt for
        // /laptop/sub/a.txt in folder /laptop. The steps run in order: the hidden-file pattern
        // when hidden files are skipped, then the include patterns when set, then the exclude
        // patterns, so a path matching both include and exclude is left out.
        String relativePath = getRelativeLocalPath(localPath);
        if (relativePath == null) return false;
        relativePath = '/' + relativePath;

        // shouldSkipHiddenFiles may copy the global hidden-files preference into the pair at this
        // point.
        if (shouldSkipHiddenFiles() && SyncFolderPairRegistry.matches(".*", relativePath)) {
            return false;
        }
        // A null or empty include list lets every name through this step.
        if (!TextUtils.isEmpty(includeNamePatterns) && !SyncFolderPairRegistry.matches(includeNamePatterns, relativePath)) {
            return false;
        }
        if (SyncFolderPairRegistry.matches(excludeNamePatterns, relativePath)) {
            return false;
        }
        return true;
    }

    /**
     * Applies only the exclude patterns, without the hidden-file and include checks; an entry
     * outside the pair gives false.
     */
    public final boolean matchesExcludePattern(FileEntry fo) {
        String relativePath = getRelativeLocalPath(fo.path);
        if (relativePath == null) return false;
        relativePath = '/' + relativePath;
        return SyncFolderPairRegistry.matches(getExcludeNamePatterns(), relativePath);
    }

    public final boolean isInstantUpload() {
        return instantUpload;
    }

    /**
     * @return true if autosync should run only while charging, from the pair when overriding, else from the global setting
     */
    public final boolean isAutosyncChargingOnly() {
        if (isUsingCustomSettings()) {
            return autosyncChargingOnly;
        }
        Context context = AppContext.context;
        if (context != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getBoolean("PREF_AUTOSYNC_CHARGING_ONLY", false);
        } else {
            AppLog.assertionFailed("AppContext.get() should never return null");
            return false;
        }
    }

    /**
     * @return true if autosync may run while roaming, from the pair when overriding, else from the global setting
     */
    public final boolean isAutosync3gRoamingAllowed() {
        if (isUsingCustomSettings()) {
            return autosync3gRoaming;
        }
        Context context = AppContext.context;
        if (context != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getBoolean("PREF_AUTOSYNC_ROAMING_3G", false);
        } else {
            AppLog.assertionFailed("AppContext.get() should never return null");
            return false;
        }
    }

    /**
     * @return minimum battery level for autosync, from the pair when overriding, else from the global setting
     */
    public final int getAutosyncMinBat() {
        if (isUsingCustomSettings()) {
            return autosyncMinBat;
        }
        Context context = AppContext.context;
        if (context != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // The global value is stored as a long and narrowed to int, with 50 when the
            // preference is unset.
            return (int) prefs.getLong("PREF_AUTOSYNC_BATTERY_MIN", 50);
        } else {
            AppLog.assertionFailed("AppContext.get() should never return null");
            return 0;
        }
    }

}
