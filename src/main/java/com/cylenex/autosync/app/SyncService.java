/*
 * Runs background synchronization between local folders and remote cloud folders, handling one
 * request intent at a time on the IntentService worker thread. onStartCommand first promotes the
 * service to the foreground through launchService, then onHandleIntent reads the mode and optional
 * folder pair IDs, applies throttling, storage, power and network checks, holds Wi-Fi and wake
 * locks, and calls checkAccountAuth before runSyncPass. runSyncPass walks the connected accounts
 * and their filtered folder pairs, calling syncFolderPair for each, and hands the final status to
 * recordSyncResult. The SyncState returned by getSyncState is the state shared by every step; its
 * pendingUploads set is read and changed only while synchronized on that state object.
 */
package com.cylenex.autosync.app;

import android.app.IntentService;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.cylenex.autosync.di.AppInjection;
import com.cylenex.autosync.sync.FolderPair;
import com.cylenex.autosync.sync.SyncFolderPairRegistry;
import com.cylenex.autosync.sync.SyncMethod;
import com.cylenex.autosync.sync.SyncMode;
import com.cylenex.autosync.sync.remote.AuthRemoteException;
import com.cylenex.autosync.sync.remote.RemoteException;
import com.cylenex.autosync.syncevent.SyncEventDb;
import com.cylenex.drive.DriveConnection;
import com.cylenex.drivesync.R;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;

import kotlin.collections.EmptyList;

import app.core.AccountList;
import app.core.AccountLoggedOutEvent;
import app.core.AccountRegistry;
import app.core.Analytics;
import app.core.AppContext;
import app.core.AppLog;
import app.core.AppState;
import app.core.AutomationState;
import app.core.CollectionUtils;
import androidx.core.content.ContextCompat;
import app.core.DriveAccount;
import app.core.ErrorLog;
import org.greenrobot.eventbus.EventBus;
import app.core.FileEntry;
import app.core.FileNameFilters;
import androidx.core.app.ServiceCompat;
import app.core.LocationPermissions;
import app.core.Logger;
import app.core.AppSettingsHelper;
import app.core.AppSettings;
import app.core.NetworkPolicy;
import app.core.RemoteConnection;
import app.core.NetworkState;
import androidx.core.app.NotificationCompat;
import app.core.PermissionChecks;
import app.core.PowerState;
import app.core.PreferenceUtils;
import app.core.RemoteAccount;
import app.core.SyncState;
import app.core.StringChecks;
import kotlin.text.StringsKt;
import app.core.RegexChecks;
import app.core.SyncBinder;
import app.core.SyncDatabase;
import app.core.SyncEngine;
import app.core.SyncEvent;
import app.core.SyncEventDao;
import app.core.SyncEventDaoImpl;
import app.core.SyncMonitor;
import app.core.SyncScheduler;
import app.core.SyncTask;
import kotlin.text.Charsets;
import app.core.UpdateInfo;
import app.core.UpdateInfoProvider;
import app.core.UserNotifier;
import app.core.WarnLog;
import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Status codes passed between runSyncPass and recordSyncResult are 0 success, 1 failure, 2
 * cancelled and 3 network failure; syncFolderPair itself returns only 0 or 1.
 */
public class SyncService extends IntentService {
   public static final int ZERO;
   /**
    * Wall-clock milliseconds at which onHandleIntent accepted the current request; it drives the
    * autosync throttling, the start event and the start time of the pass.
    */
   public long syncStartTime;
   public SharedPreferences prefs;
   public AppSettings settings;
   public SyncState syncState;
   /**
    * Its sigDigest is compared with characters of the app key in runSyncPass and matched against a
    * blocked-key pattern in onHandleIntent.
    */
   public AutomationState systemInfo;
   /**
    * One binder instance is reused for every bind; onBind refreshes its service reference and
    * intent each time.
    */
   public final SyncBinder binder;

   static {
      ZERO = 0;
   }

   public SyncService() {
      super("SyncService");
      // Makes IntentService return START_REDELIVER_INTENT, so if the process dies before
      // onHandleIntent returns, the system restarts the service with the same intent.
      this.setIntentRedelivery(true);
      this.binder = new SyncBinder();
   }

   /**
    * Promotes the service to the foreground, and does so only when Analytics.startServiceCompat
    * returns true. Below API 26 the PREF_NOTIFY_PROGRESS preference can turn the notification off,
    * leaving the service in the background. From API 26 on, the preference is not consulted, so a
    * notification is always built. A failure to enter the foreground is reported and swallowed, so
    * the sync request is still queued by the caller.
    */
   public static final void launchService(SyncService service, Intent intent) {
      int foregroundType = 0;
      Logger.info("SyncService.launchService");
      if (Analytics.startServiceCompat(service, intent)) {
         AppSettings settings = AppSettingsHelper.getInstance();
         int sdk = Build.VERSION.SDK_INT;
         Notification notification;
         // The labelled block lets the preference check leave with a null notification without
         // building one.
         buildNotification: {
            if (sdk < 26) {
               if (!settings.preferences.getBoolean("PREF_NOTIFY_PROGRESS", true)) {
                  notification = null;
                  break buildNotification;
               }
            }
            Context context = AppContext.context;
            if (context == null) {
               AppLog.illegalState("AppContext.get() should never return null");
               return;
            }
            Intent mainIntent = new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Tapping the notification opens MainActivity in a fresh task, because CLEAR_TASK
            // discards any existing activities of the app.
            PendingIntent activity = PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_IMMUTABLE);
            // Posts on the channel with id "sync"; minimum priority and ongoing keep it low in the
            // shade and non-dismissable while the pass runs.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "sync");
            builder.setColor(ContextCompat.getColor(context, R.color.md_theme_primary));
            builder.setOngoing(true);
            builder.setPriority(NotificationCompat.PRIORITY_MIN);
            builder.setContentIntent(activity);
            builder.setContentTitle(context.getString(R.string.notification_title_syncing));
            builder.setContentText(context.getString(R.string.notification_synchronizing_data));
            // small icon differs from API 34 on
            if (sdk < 34) {
               builder.setSmallIcon(R.drawable.ic_notification_sync);
            } else {
               builder.setSmallIcon(R.drawable.ic_notification_sync_34);
            }
            notification = builder.build();
         }
         if (notification != null) {
            // The data-sync foreground type is passed from API 29 on. Below that the plain
            // startForeground is used.
            if (sdk >= 29) {
               // Stays 0 below API 29, where the type argument is not used.
               foregroundType = ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC;
            }
            try {
               if (sdk >= 34) {
                  // Notification id 201 is used on every path, so repeated starts replace the same
                  // notification instead of stacking.
                  ServiceCompat.startForeground(service, 201, notification, foregroundType);
               } else if (sdk >= 29) {
                  ServiceCompat.startForeground(service, 201, notification, foregroundType);
               } else {
                  service.startForeground(201, notification);
               }
            } catch (Exception e) {
               // Crashlytics gets a custom key telling whether the app is under battery
               // optimization, which is the usual cause of a refused foreground start on recent
               // platforms.
               Logger.error("SyncService.startForeground() failed", e);
               FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
               Context context = AppContext.context;
               if (context == null) {
                  AppLog.illegalState("AppContext.get() should never return null");
                  return;
               }
               PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
               crashlytics.setCustomKey("batteryOptimized",
                       !powerManager.isIgnoringBatteryOptimizations(context.getPackageName()));
               crashlytics.recordException(e);
               Context context1 = AppContext.context;
               if (context1 == null) {
                  AppLog.illegalState("AppContext.get() should never return null");
                  return;
               }
               PowerManager powerManager1 = (PowerManager) context1.getSystemService(Context.POWER_SERVICE);
               // The user is asked to disable battery optimization with notification 215 only on
               // API 33 and later, when the app is not exempt and ErrorLog classifies the
               // exception as a refused foreground start.
               if (!powerManager1.isIgnoringBatteryOptimizations(context1.getPackageName())
                       && Build.VERSION.SDK_INT >= 33 && ErrorLog.isForegroundStartNotAllowed(e)) {
                  UserNotifier.post(MainActivity.class, service.getString(R.string.label_disable_battery_optimization),
                          service.getString(R.string.message_battery_optimization_disallows_background_sync),
                          215);
               }
            }
         }
      }
   }

   /**
    * Returns true when the account has no Wi-Fi allowlist. Otherwise it returns true only if the
    * current SSID matches an entry, and false in every other case, including any exception.
    * Entries are compared both bare and wrapped in double quotes, because the platform reports
    * UTF-8 SSIDs in quotes: allowlist entry HomeNet matches a reported SSID of "HomeNet" through
    * the second test.
    */
   public static boolean accountSyncableOnThisWifi(RemoteAccount account) {
      String[] allowlist = account.getWifiAllowlist();
      boolean permissionGranted = true;
      if (allowlist.length != 0) {
         try {
            String ssid = CollectionUtils.getCurrentSsid();
            Logger.debug("SyncService.accountSyncableOnThisWifi: ssid = '{}', allowlist = {}", new Object[]{ssid, allowlist});
            // The platform reports "<unknown ssid>" when the SSID cannot be read, typically
            // because location permission or the location service is missing.
            if (!TextUtils.equals(ssid, "<unknown ssid>")) {
               for (String allowed : allowlist) {
                  if (TextUtils.equals(allowed, ssid) || TextUtils.equals("\"" + allowed + "\"", ssid)) {
                     return true;
                  }
               }
            } else if (!AppHelper.isVersionUpgraded()) {
               // Both foreground and background location permissions are required, since the sync
               // usually runs with no activity visible.
               if (!LocationPermissions.hasLocationPermission() || !LocationPermissions.hasBackgroundLocationPermission()) {
                  permissionGranted = false;
               }
               boolean locationEnabled = LocationPermissions.isLocationServiceEnabled();
               Logger.warn("SyncService.accountSyncableOnThisWifi: cannot read SSID, permissionGranted={}, locationServiceEnabled={}",
                       new Object[]{permissionGranted, locationEnabled});
               if (!permissionGranted || !locationEnabled) {
                  Context context = AppContext.context;
                  if (context == null) {
                     throw new IllegalStateException("AppContext.get() should never return null");
                  }
                  String title = context.getString(R.string.notification_cannot_read_ssid);
                  Context context1 = AppContext.context;
                  if (context1 == null) {
                     throw new IllegalStateException("AppContext.get() should never return null");
                  }
                  // Notification 214 tells the user that reading the SSID needs the location
                  // service; the account is then skipped for this pass.
                  UserNotifier.post(MainActivity.class, title,
                          context1.getString(R.string.message_reading_ssid_needs_location_service), 214);
                  return false;
               }
            }
            // Reached when a real SSID was read but matched no entry, or when the SSID is unknown
            // although permissions and location are all in place.
            return false;
         } catch (Exception e) {
            Logger.error("Unexpected exception", e);
            return false;
         }
      }
      return true;
   }

   /**
    * Deletes regular files in dir that pass FileNameFilters(2) and leaves subdirectories alone.
    * File.list returns null when dir is missing or cannot be read, and then nothing happens. A
    * file that cannot be deleted is only logged, and the loop goes on with the next name.
    */
   public static void deleteOrphanedTempFiles(File dir) {
      String[] names = dir.list(new FileNameFilters(2));
      if (names != null) {
         for (int i = 0; i < names.length; i++) {
            String name;
            try {
               name = names[i];
            } catch (ArrayIndexOutOfBoundsException e) {
               ErrorLog.report(e.getMessage());
               return;
            }
            File tempFile = new File(dir, name);
            if (tempFile.isFile()) {
               if (tempFile.delete()) {
                  Logger.debug("Deleted orphaned temp file {}", tempFile.getPath());
               } else {
                  Logger.error("Can't delete orphaned temp file {}", tempFile.getPath());
               }
            }
         }
      }
   }

   /**
    * Picks from pendingFiles the paths that lie strictly inside folderToUpload, comparing absolute
    * paths case-insensitively in the default locale. The trailing "/" on the prefix keeps sibling
    * folders apart: for folder /sdcard/DCIM, /sdcard/dcim/a.jpg matches, while /sdcard/DCIM2/a.jpg
    * and /sdcard/DCIM itself do not. The original strings from the set are returned, not their
    * absolute forms, so callers can match them against the pending set again.
    */
   public static ArrayList<String> getInstantUploadFiles(String folderToUpload, HashSet<String> pendingFiles) {
      Logger.debug("Get files to instant upload for folder {}", folderToUpload);
      ArrayList<String> uploadFiles = new ArrayList<>();
      String folderPath = new File(folderToUpload).getAbsolutePath();
      String folderPrefix = folderPath.toLowerCase(Locale.getDefault()).concat("/");
      for (String pendingPath : pendingFiles) {
         String absolutePath = new File(pendingPath).getAbsolutePath();
         String lowerPath = absolutePath.toLowerCase(Locale.getDefault());
         if (StringsKt.startsWith(lowerPath, folderPrefix, false)) {
            Logger.debug("Inside this folder, instant upload it now {}", absolutePath);
            uploadFiles.add(pendingPath);
            continue;
         }
         Logger.debug("Outside this folder, skip {}", absolutePath);
      }
      return uploadFiles;
   }

   /**
    * A non-null, non-empty folderFilter selects the account's pairs whose id is in the filter, and
    * the enabled flag is not checked in that branch. A null or empty filter selects every enabled
    * pair of the account. Example: filter [3, 7] with account pairs 3 and 5 gives only pair 3; no
    * filter with pair 3 enabled and pair 5 disabled also gives only pair 3.
    */
   public static ArrayList<FolderPair> filterPairs(String remoteAccountId, List<Long> folderFilter) {
      if (folderFilter != null && !folderFilter.isEmpty()) {
         ArrayList<FolderPair> result = new ArrayList<>();
         ArrayList<FolderPair> pairs = SyncFolderPairRegistry.getFolderPairsForAccount(remoteAccountId);
         for (FolderPair pair : pairs) {
            if (folderFilter.contains(pair.getId())) {
               result.add(pair);
            }
         }
         return result;
      }
      ArrayList<FolderPair> result = new ArrayList<>();
      ArrayList<FolderPair> pairs = SyncFolderPairRegistry.getFolderPairs();
      for (FolderPair pair : pairs) {
         if (pair.isEnabled() && TextUtils.equals(pair.getRemoteAccountId(), remoteAccountId)) {
            result.add(pair);
         }
      }
      return result;
   }

   /**
    * Returns true when no account has folder pairs to sync, or when at least one such account is
    * authenticated with a valid token. It returns false when every account with pairs lost access,
    * or when the check throws. Each account that fails is logged out by clearing and saving its
    * credentials, invalidating its connection cache and posting AccountLoggedOutEvent, even when
    * the overall result is true. Example: accounts A (valid) and B (revoked), both with pairs, log
    * out B and return true.
    */
   public final boolean checkAccountAuth(List<Long> folderFilter) {
      try {
         List<RemoteAccount> accounts = Collections.unmodifiableList(AccountRegistry.accountList.getAccounts());
         boolean noAccountToCheck = true;
         boolean anyAccountAuthorized = false;
         for (RemoteAccount account : accounts) {
            DriveConnection connection = account.getConnection();
            if (filterPairs(account.getId(), folderFilter).isEmpty()) {
               continue;
            }
            if (connection.isAuthenticated() && connection.hasValidToken()) {
               noAccountToCheck = false;
               anyAccountAuthorized = true;
               continue;
            }
            Logger.error("User probably revoked app access: {}", account.getAccountName());
            account.clearCredentials();
            account.save();
            connection.invalidateCache();
            EventBus.getDefault().post(new AccountLoggedOutEvent(account));
            noAccountToCheck = false;
         }
         // Only report a logout when every account that has folders to sync lost its access
         if (noAccountToCheck || anyAccountAuthorized) {
            return true;
         }
         String message = getString(R.string.notification_you_were_logged_out_of_cloud_account);
         // The user notification 210 is suppressed when AppHelper.isVersionUpgraded returns true,
         // but the error is still written to the event database.
         if (!AppHelper.isVersionUpgraded()) {
            UserNotifier.post(MainActivity.class, message, null, 210);
         }
         // Obtains the event database instance before the static logError call writes to it.
         SyncEventDb.holder.getInstance();
         SyncEventDb.logError(message);
         return false;
      } catch (Exception e) {
         Logger.error("Account authentication check failed", e);
         return false;
      }
   }

   public final SyncState getSyncState() {
      return this.syncState;
   }

   // Reorders the folder pairs so that the pass starts again at the folder that was being synced last time
   public final List<FolderPair> startFromInterruptedFolder(ArrayList<FolderPair> folderPairs) {
      if (getSyncState().currentFolder != null) {
         ListIterator<FolderPair> iterator = folderPairs.listIterator();
         // If no pair matches, index is left at the last visited position, so the second
         // comparison below separates a real match from simply reaching the end. Example: pairs
         // [A, B, C] with currentFolder B give index 1 and return [B, C, A]. With currentFolder Z,
         // index ends at 2, the comparison fails and the list is returned unchanged. An empty list
         // leaves index at -1.
         int index = -1;
         while (iterator.hasNext()) {
            index = iterator.nextIndex();
            FolderPair pair = iterator.next();
            if (Intrinsics.areEqual(getSyncState().currentFolder, pair.getLocalFolder())) {
               break;
            }
         }
         if (index >= 0 && Intrinsics.areEqual(getSyncState().currentFolder, folderPairs.get(index).getLocalFolder())) {
            ArrayList<FolderPair> rotated = new ArrayList<>();
            int size = folderPairs.size();
            for (int i = index; i < size; i++) {
               rotated.add(folderPairs.get(i));
            }
            for (int i = 0; i < index; i++) {
               rotated.add(folderPairs.get(i));
            }
            return rotated;
         }
         return folderPairs;
      }
      return folderPairs;
   }

   /**
    * Syncs one folder pair and returns 0 when it was synced or deliberately skipped, and 1 when
    * the pair cannot be synced: the local folder is missing, the remote root is not absolute or
    * cannot be found, or the local folder is not writable for a method that downloads. Each
    * failure is also recorded in the event database. Remote and SQLite exceptions propagate to
    * runSyncPass.
    */
   public final int syncFolderPair(SyncMode mode, SyncEventDb syncEventDb, FolderPair pair, ArrayList<String> pendingFiles,
                                   String accountId, RemoteConnection connection) throws RemoteException {
      String localRoot = pair.getLocalFolder();
      String remoteRoot = pair.getRemoteFolder();
      SyncMethod method = pair.getSyncMethod();
      if (mode != SyncMode.INSTANT_UPLOAD_SYNC) {
         // Recording the folder before syncing lets an interrupted full pass resume here; it is
         // cleared only after syncPair returns, so an exception leaves it set for
         // startFromInterruptedFolder.
         getSyncState().currentFolder = localRoot;
      }
      // In instant-upload mode, a pair that cannot upload, has instant upload off, or has no
      // pending files under its folder is skipped as success.
      if (mode == SyncMode.INSTANT_UPLOAD_SYNC
              && (!method.canUpload() || !pair.isInstantUpload() || pendingFiles.isEmpty())) {
         return 0;
      }
      FileEntry localFolder = new FileEntry(localRoot);
      if (!localFolder.exists() || !localFolder.isDirectory()) {
         Logger.error("Local folder {} doesn't exist, skip", localRoot);
         String format = getString(R.string.message_fail_to_sync_nonexistent_folder);
         SyncEventDb.logError(String.format(format, localRoot));
         return 1;
      }
      // The remote root must be an absolute path beginning with "/" that the connection can
      // resolve to an existing entry.
      if (!StringsKt.startsWith(remoteRoot, "/", false) || connection.findEntry(remoteRoot, true) == null) {
         Logger.error("Remote folder {} doesn't exist, skip", remoteRoot);
         DriveAccount driveAccount = ((DriveConnection) connection).driveAccount;
         String format = getString(R.string.message_fail_to_sync_nonexistent_folder);
         SyncEventDb.logEvent(driveAccount, 102, String.format(format, remoteRoot));
         return 1;
      }
      // Upload-only methods never write into the local folder, so only the other methods require
      // it to be writable.
      if (method != SyncMethod.UPLOAD_ONLY && method != SyncMethod.UPLOAD_MIRROR
              && method != SyncMethod.UPLOAD_THEN_DELETE && !PreferenceUtils.isWritable(localRoot)) {
         Logger.error("Cannot sync unwriteable folder {}, skip", localRoot);
         String format = getString(R.string.message_fail_to_sync_unwriteable_folder);
         SyncEventDb.logError(String.format(format, localRoot));
         return 1;
      }
      SyncDatabase itemDb = null;
      try {
         itemDb = pair.openSyncItemDb();
         String dbAccountId = itemDb.getAccountId();
         String dbRemoteRoot = itemDb.getRemoteRoot();
         String dbLocalRoot = itemDb.getLocalRoot();
         // Empty metadata marks a sync item database used for the first time; it is stamped with
         // the current values, so the comparison below passes.
         if (dbAccountId == null || dbAccountId.length() == 0) {
            itemDb.setAccountId(accountId);
            dbAccountId = accountId;
         }
         if (dbRemoteRoot == null || dbRemoteRoot.length() == 0) {
            itemDb.setRemoteRoot(remoteRoot);
            dbRemoteRoot = remoteRoot;
         }
         if (dbLocalRoot == null || dbLocalRoot.length() == 0) {
            itemDb.setLocalRoot(localRoot);
            dbLocalRoot = localRoot;
         }
         // Any mismatch means the stored sync items describe a different pairing, so the database
         // is reset, reopened and stamped again. Reusing the old items would compare files against
         // the wrong roots.
         if (!Intrinsics.areEqual(accountId, dbAccountId) || !remoteRoot.equals(dbRemoteRoot)
                 || !localRoot.equals(dbLocalRoot) || !itemDb.matchesFolderId(localRoot)) {
            Logger.warn("Remote accountId, remoteRoot, localRoot, or folderId changed {} => {}, {} => {}, {} => {}",
                    dbAccountId, accountId, dbRemoteRoot, remoteRoot, dbLocalRoot, localRoot);
            Logger.warn("Reset SyncItemDb for {} <=> {}", localRoot, remoteRoot);
            itemDb.reset();
            itemDb = pair.openSyncItemDb();
            itemDb.setAccountId(accountId);
            itemDb.setRemoteRoot(remoteRoot);
            itemDb.setLocalRoot(localRoot);
            synchronized (itemDb) {
               // The folder id is stored only when SyncDatabase can compute one for the local
               // root; otherwise the field is left unset.
               String folderId = SyncDatabase.getFolderId(localRoot);
               if (folderId != null) {
                  itemDb.setFolderId(folderId);
               }
            }
         }
         SyncEngine engine = new SyncEngine(pair, itemDb, syncEventDb, connection);
         // Instant upload sends only the given files, while the other modes run a full pass over
         // both roots according to the pair's sync method.
         if (mode == SyncMode.INSTANT_UPLOAD_SYNC) {
            engine.uploadLocalFiles(pendingFiles);
         } else {
            engine.syncPair(localRoot, remoteRoot);
            getSyncState().currentFolder = null;
         }
      } catch (SQLiteException e) {
         // Only corrupt-database and disk I/O errors are reported to analytics with both roots and
         // the stack trace, and they reset the database so the next run rebuilds it; every SQLite
         // error is rethrown.
         if (e instanceof SQLiteDatabaseCorruptException || e instanceof SQLiteDiskIOException) {
            HashMap<String, String> errorData = new HashMap<>();
            errorData.put("localRoot", pair.getLocalFolder());
            errorData.put("remoteRoot", pair.getRemoteFolder());
            errorData.put("exception", Log.getStackTraceString(e));
            Analytics.logEvent("sqlite-io-exc", errorData);
            if (itemDb != null) {
               itemDb.reset();
            }
         }
         throw e;
      } finally {
         // Closes whichever handle is current, which is the reopened one after a reset.
         if (itemDb != null) {
            itemDb.close();
         }
      }
      return 0;
   }

   /**
    * Performs one sync pass in the given mode over the accounts and pairs allowed by folderFilter,
    * then always finishes through recordSyncResult, unless instant-upload mode returned early with
    * nothing pending. Accounts that reached beginSync always get endSync in the finally block, and
    * an authentication failure triggers checkAccountAuth afterwards.
    */
   public final void runSyncPass(SyncMode mode, List<Long> folderFilter) {
      // An instant-upload request with nothing pending returns at once, without events, state
      // changes or a recorded result.
      if (mode == SyncMode.INSTANT_UPLOAD_SYNC) {
         SyncState state = getSyncState();
         boolean empty;
         synchronized (state) {
            empty = state.pendingUploads.isEmpty();
         }
         if (empty) {
            return;
         }
      }
      // The previous start time is kept before it is overwritten, for the continuation check
      // below.
      long lastSyncTime = getSyncState().startTime;
      if (getSyncState().needsReset) {
         getSyncState().resetStats();
      }
      SyncTask task = new SyncTask(getSyncState(), true, getString(R.string.notification_synchronizing_data), 0L);
      Analytics.beginLogBlock();
      AccountList accountList = AccountRegistry.accountList;
      if (accountList.getAccounts().size() == 0) {
         Logger.debug("--- No account connected");
      } else {
         List<RemoteAccount> accounts = Collections.unmodifiableList(accountList.getAccounts());
         for (RemoteAccount account : accounts) {
            String accountName = account.getServiceName();
            Logger.debug("--- {} account info ---", accountName);
            Logger.debug("{} id: {}", accountName, account.getId());
            Logger.debug("{} email: {}", accountName, account.getEmail());
            Logger.debug("{} name: {}", accountName, account.getAccountName());
            long accountQuota = account.getTotalSpace();
            // A quota of zero or less is shown as unlimited; the used percentage uses integer
            // division, for example 3 GB used of 15 GB prints 20.
            Logger.debug("{} quota: {}", accountName, accountQuota > 0L ? Analytics.formatFileSize(accountQuota) : "unlimited");
            long used = account.getUsedSpace();
            if (accountQuota > 0L) {
               Logger.debug("{} used:  {} ({}%)", accountName, Analytics.formatFileSize(used), used * 100 / accountQuota);
            } else {
               Logger.debug("{} used:  {}", accountName, Analytics.formatFileSize(used));
            }
            Logger.debug("--- {} account info end ---", accountName);
         }
      }
      Analytics.endLogBlock();
      // endTime is zeroed at the start of a pass and set again only when a pass finishes, so a
      // zero here means the previous pass never finished. If that pass began at most 15 s before
      // this one, its start time is kept. Example: last start 100000 and now 110000 keeps 100000;
      // now 120000 gives a difference of 20000, so 120000 is used.
      if (getSyncState().endTime <= 0L && this.syncStartTime - lastSyncTime <= 15000L) {
         getSyncState().startTime = lastSyncTime;
      } else {
         getSyncState().startTime = this.syncStartTime;
      }
      // A zero endTime marks the pass as running until recordSyncResult or onHandleIntent sets it.
      getSyncState().endTime = 0L;
      getSyncState().bytesTransferred = 0L;
      getSyncState().statusMessage = mode == SyncMode.INSTANT_UPLOAD_SYNC
              ? getString(R.string.message_instant_uploading_starts)
              : getString(R.string.message_sync_starts);
      getSyncState().publish();
      SyncApp app = (SyncApp) getApplication();
      String signature = this.systemInfo.sigDigest;
      long sinceAppStart = System.currentTimeMillis() - app.startTime;
      // Starts as failure; it is replaced when the try block completes or in the catch, so a code
      // path that sets nothing records 1.
      int status = 1;
      // 5400000 ms is 90 minutes of app uptime; before that the comparison below does not run.
      if (sinceAppStart > 5400000L) {
         // Compare selected characters of the app key with the stored signature
         if (AccountList.getAppKey().length() >= 4 && signature != null && signature.length() >= 10) {
            char key0 = AccountList.getAppKey().charAt(0);
            char key1 = AccountList.getAppKey().charAt(1);
            char key3 = AccountList.getAppKey().charAt(3);
            if (signature.charAt(2) != key0 || signature.charAt(6) != key3) {
               SyncDatabase.integrityFailed = true;
            }
            char key2 = AccountList.getAppKey().charAt(2);
            if (signature.charAt(0) != key1 || signature.charAt(4) != key2) {
               SyncDatabase.integrityFailed = true;
            }
         } else {
            SyncDatabase.integrityFailed = true;
         }
         if (SyncDatabase.integrityFailed) {
            AppSettingsHelper.resetProSettings();
         }
      }
      AppState.current();
      ArrayList<FolderPair> allPairs = SyncFolderPairRegistry.getFolderPairs();
      // Each enabled pair with a resolvable account records the account's service name, so an
      // account with several pairs is recorded several times.
      for (FolderPair pair : allPairs) {
         if (!pair.isEnabled()) {
            continue;
         }
         RemoteAccount account = pair.findRemoteAccount();
         if (account != null) {
            String accountName = account.getServiceName();
            AutomationState.record(accountName);
         }
      }
      ArrayList<RemoteAccount> accountsToSync = new ArrayList<>();
      ArrayList<RemoteAccount> syncedAccounts = new ArrayList<>();
      boolean authFailed;
      String message = null;
      SyncEventDb syncEventDb = null;
      try {
         // The cache folder must be writable and, unless free space is reported as negative, hold
         // at least 214748364 bytes, about 205 MiB. These IOExceptions arrive at the outer catch
         // as ordinary failures with status 1, and because syncEventDb is still null, no error
         // event is written.
         if (!Analytics.getCacheDir().canWrite()) {
            throw new IOException("App cache folder is not writeable");
         }
         long freeSpace = Analytics.getFreeSpace(Analytics.getCacheDir().getAbsolutePath());
         if (freeSpace >= 0L && freeSpace < 214748364L) {
            throw new IOException("Not enough free space in app cache folder");
         }
         syncEventDb = SyncEventDb.holder.getInstance();
         SyncEventDao eventDao = syncEventDb.eventDao();
         long now = System.currentTimeMillis();
         ((SyncEventDaoImpl) eventDao).deleteOlderThan(now - 604800000L);
         int eventCode;
         // The start event is 202 for manual sync, 204 for instant upload and 201 for any other
         // mode.
         switch (mode) {
            case MANUAL_SYNC:
               eventCode = 202;
               break;
            case INSTANT_UPLOAD_SYNC:
               eventCode = 204;
               break;
            default:
               eventCode = 201;
               break;
         }
         SyncEventDb.addEvent(new SyncEvent(eventCode, this.syncStartTime, null, null, null,
                 null, null, 0L, null));
         List<RemoteAccount> accounts = Collections.unmodifiableList(AccountRegistry.accountList.getAccounts());
         // Disconnected accounts get event 101 and are skipped, as are accounts that have no pairs
         // after filtering.
         for (RemoteAccount account : accounts) {
            if (!account.isConnected()) {
               Logger.debug("Account disconnected: {} {}", account.getServiceName(), account.getEmail());
               SyncEventDb.logEvent(null, 101,
                       getString(R.string.message_account_disconnected)
                               + "\n" + account.getProviderName() + " " + account.getAccountName());
               continue;
            }
            if (filterPairs(account.getId(), folderFilter).isEmpty()) {
               continue;
            }
            accountsToSync.add(account);
         }
         getSyncState().manualSync = mode == SyncMode.MANUAL_SYNC;
         // The pending set is fetched once and shared by every pair in this pass.
         HashSet<String> pendingFiles = getSyncState().getPendingUploads();
         // -1 means no pair reported a problem and becomes 0 at the end. A pair returning 1 sets
         // 1, a network error sets 3, and a stop request sets 2, with the last one written
         // winning. For example, a failing pair followed by a network error in a later account
         // ends as 3.
         int result = -1;
         accountLoop:
         for (RemoteAccount account : accountsToSync) {
            DriveConnection connection = account.getConnection();
            Logger.debug("--- Sync folders for account {}/{}", new Object[]{account.getServiceName(), account.getAccountName()});
            if (!accountSyncableOnThisWifi(account)) {
               Logger.debug("Current network is not on WiFi allowlist for account {}/{}",
                       account.getServiceName(), account.getAccountName());
               Context context = AppContext.context;
               if (context == null) {
                  throw new IllegalStateException("AppContext.get() should never return null");
               }
               SyncEventDb.logEvent(account, 701,
                       context.getString(R.string.message_sync_skipped_not_on_wifi_whitelist));
               continue;
            }
            // Whether the remote entry cache is used follows each account's smart change detection
            // setting.
            getSyncState().remoteEntryCacheEnabled = account.isSmartChangeDetection();
            ArrayList<FolderPair> pairs = filterPairs(account.getId(), folderFilter);
            List<FolderPair> pairsToSync = pairs;
            // Outside manual sync, each pair must pass NetworkPolicy.isAutosyncAllowed; an account
            // left with no pairs is skipped without beginSync and is not added to syncedAccounts.
            if (mode != SyncMode.MANUAL_SYNC) {
               ArrayList<FolderPair> allowedPairs = new ArrayList<>(pairs.size());
               for (FolderPair pair : pairs) {
                  if (NetworkPolicy.isAutosyncAllowed(pair)) {
                     allowedPairs.add(pair);
                  }
               }
               if (allowedPairs.isEmpty()) {
                  Logger.debug("No folder pairs have autosync conditions satisfied, account: {}:{}",
                          new Object[]{account.getServiceName(), account.getEmail()});
                  continue;
               }
               pairs = allowedPairs;
               pairsToSync = allowedPairs;
            }
            // The account is added before beginSync, so the finally block calls endSync for it
            // even if beginSync throws.
            syncedAccounts.add(account);
            try {
               connection.beginSync(mode);
               if (mode != SyncMode.INSTANT_UPLOAD_SYNC) {
                  // A previous full pass that ended with status 1 restarts at the folder it was
                  // on. lastStatus is then set to -1 and saved, so a pass that dies before
                  // recordSyncResult does not leave the earlier status behind.
                  if (getSyncState().lastStatus == 1) {
                     pairsToSync = startFromInterruptedFolder(pairs);
                  }
                  getSyncState().currentFolder = null;
                  getSyncState().lastStatus = -1;
                  getSyncState().save();
               }
               for (FolderPair pair : pairsToSync) {
                  // A stop request is checked only between folder pairs; it ends all remaining
                  // accounts with status 2.
                  if (getSyncState().stopRequested) {
                     result = 2;
                     break accountLoop;
                  }
                  getSyncState().setCurrentFolderPair(pair);
                  getSyncState().setCurrentFile(null);
                  ArrayList<String> files = getInstantUploadFiles(pair.getLocalFolder(), pendingFiles);
                  int folderResult = syncFolderPair(mode, syncEventDb, pair, files, account.getId(), connection);
                  if (folderResult == 1) {
                     result = folderResult;
                  }
                  getSyncState().setCurrentFolderPair(null);
               }
            } catch (Exception e) {
               Logger.error("Sync failed with exception:", e);
               String errorMessage = e.getMessage();
               // Any non-network exception leaves the account loop and is handled by the outer
               // catch.
               if (!Analytics.isNetworkException(e)) {
                  throw e;
               }
               // a network failure only skips this account
               SyncEventDb.logEvent(account, 102, errorMessage);
               message = getString(R.string.message_network_connection_error);
               result = 3;
            }
         }
         status = result == -1 ? 0 : result;
         authFailed = false;
      } catch (Exception e) {
         // An AuthRemoteException keeps the initial failure status 1 and only marks the auth
         // failure. Other exceptions whose message starts with "401 " are also treated as auth
         // failures, but they still go through the classification below.
         if (e instanceof AuthRemoteException) {
            Logger.error("Sync failed with exception:", e);
            authFailed = true;
         } else {
            Logger.error("Sync failed with exception:", e);
            String errorMessage = e.getMessage();
            authFailed = errorMessage != null && StringsKt.startsWith(errorMessage, "401 ", false);
            // A stop request or an InterruptedException counts as cancellation (2); otherwise
            // network errors give 3 and all others give 1.
            if (!getSyncState().stopRequested && !(e instanceof InterruptedException)) {
               if (Analytics.isNetworkException(e)) {
                  String busyMessage = e.getMessage();
                  boolean serverBusy = busyMessage != null && busyMessage.equals("Server too busy, try again later");
                  // Among network errors, only the server-busy message is written to the event
                  // database; others just set the generic network message.
                  if (serverBusy && errorMessage != null && syncEventDb != null) {
                     SyncEventDb.logError(errorMessage);
                  }
                  message = getString(R.string.message_network_connection_error);
                  status = 3;
               } else {
                  if (errorMessage != null && syncEventDb != null) {
                     SyncEventDb.logError(errorMessage);
                  }
                  status = 1;
               }
            } else {
               status = 2;
            }
         }
      } finally {
         // The current folder pair is cleared and endSync called for every account that was
         // started, whatever the outcome.
         getSyncState().setCurrentFolderPair(null);
         for (RemoteAccount account : syncedAccounts) {
            account.getConnection().endSync(mode);
         }
      }
      UpdateInfoProvider.refresh();
      recordSyncResult(mode, syncEventDb, status, message);
      task.cancel();
      // Re-running the account check after an auth failure logs out accounts whose access was
      // revoked and may notify the user.
      if (authFailed) {
         checkAccountAuth(folderFilter);
      }
   }

   /**
    * Stores the end of the pass in SyncState, publishes and saves it, writes the end event when
    * the event database was opened, and sends duration and status to analytics. Only full passes
    * update lastMode, lastStatus and failureCount, so resume logic and failure counting ignore
    * instant uploads.
    */
   public final void recordSyncResult(SyncMode mode, SyncEventDb syncEventDb, int status, String errorData) {
      getSyncState().endTime = System.currentTimeMillis();
      getSyncState().status = status;
      getSyncState().statusMessage = null;
      getSyncState().statusPath = null;
      if (mode == SyncMode.INSTANT_UPLOAD_SYNC) {
         // A stopped instant upload drops every pending upload; otherwise only pending paths
         // outside all enabled pairs are dropped, so the remaining ones are retried later.
         if (getSyncState().stopRequested) {
            SyncState state = getSyncState();
            synchronized (state) {
               state.pendingUploads.clear();
               state.save();
            }
         } else {
            SyncState state = getSyncState();
            synchronized (state) {
               if (!state.pendingUploads.isEmpty()) {
                  // Forget pending uploads that lie outside every enabled folder pair
                  ArrayList<String> outsideFiles = new ArrayList<>();
                  ArrayList<FolderPair> folderPairs = SyncFolderPairRegistry.getFolderPairs();
                  nextFile:
                  for (Object item : state.pendingUploads) {
                     String folder = (String) item;
                     String fullPath = new File(folder).getAbsolutePath();
                     for (FolderPair pair : folderPairs) {
                        if (pair.isEnabled()) {
                           // The same case-insensitive prefix rule as getInstantUploadFiles:
                           // /sdcard/dcim/a.jpg stays pending for pair /sdcard/DCIM, while a path
                           // under no enabled pair is removed.
                           String pairPrefix = pair.getLocalFolder().toLowerCase(Locale.getDefault()) + "/";
                           String lowerPath = fullPath.toLowerCase(Locale.getDefault());
                           if (StringsKt.startsWith(lowerPath, pairPrefix, false)) {
                              continue nextFile;
                           }
                        }
                     }
                     outsideFiles.add(folder);
                  }
                  for (String path : outsideFiles) {
                     state.pendingUploads.remove(path);
                  }
               }
            }
         }
      } else {
         getSyncState().lastMode = mode;
         getSyncState().lastStartTime = getSyncState().startTime;
         getSyncState().lastEndTime = getSyncState().endTime;
         getSyncState().lastStatus = status;
         // Failures (1) and network failures (3) increment the count, while success and
         // cancellation reset it, so two failed passes followed by a cancelled one leave 0.
         if (status != 0 && status != 2) {
            getSyncState().failureCount++;
         } else {
            getSyncState().failureCount = 0;
         }
      }
      getSyncState().publish();
      getSyncState().save();
      String statusName;
      int eventCode;
      // The end event is 301 success, 302 cancel, 304 network failure and 303 for any other
      // status.
      if (status == 0) {
         statusName = "SUCCESS";
         eventCode = 301;
      } else if (status == 2) {
         statusName = "CANCEL";
         eventCode = 302;
      } else if (status == 3) {
         statusName = "FAIL_NETWORK";
         eventCode = 304;
      } else {
         statusName = "FAIL";
         eventCode = 303;
      }
      if (syncEventDb != null) {
         SyncEventDb.logEvent(null, eventCode, errorData);
      }
      // Orphaned temp files are removed from the internal and, when present, the external cache
      // only after a successful full pass.
      if (status == 0 && mode != SyncMode.INSTANT_UPLOAD_SYNC) {
         deleteOrphanedTempFiles(Analytics.getCacheDir());
         File externalCacheDir = Analytics.getExternalCacheDir();
         if (externalCacheDir != null) {
            deleteOrphanedTempFiles(externalCacheDir);
         }
      }
      long currentTimeMillis = System.currentTimeMillis();
      SyncApp app = AppContext.app;
      if (app != null) {
         // 21600000 ms is 6 hours of app uptime; the check below never runs sooner.
         if (currentTimeMillis - app.startTime > 21600000L) {
            // When the stored flag is set, forget all folder pairs and disconnect all accounts
            try {
               // The preferences file name and the key are both built from byte arrays at run
               // time; any exception in this block is silently ignored.
               byte[] nameBytes = {105, 110, 115, 116, 97, 108, 108, 97, 116, 105, 111, 110};
               Charset charset = Charsets.UTF_8;
               String prefsName = new String(nameBytes, charset);
               byte[] keyBytes = {107};
               String flagKey = new String(keyBytes, charset);
               Context context = AppContext.context;
               if (context == null) {
                  throw new IllegalStateException("AppContext.get() should never return null");
               }
               SharedPreferences sharedPreferences = context.getSharedPreferences(prefsName, 0);
               // The flag counts only when stored as int 1 (missing reads -1); it is removed
               // before acting, so the folder pairs are emptied and the accounts disconnected
               // once.
               if (sharedPreferences.getInt(flagKey, -1) == 1) {
                  sharedPreferences.edit().remove(flagKey).apply();
                  SyncFolderPairRegistry.setFolderPairs(EmptyList.INSTANCE);
                  List<RemoteAccount> accounts = Collections.unmodifiableList(AccountRegistry.accountList.getAccounts());
                  for (RemoteAccount account : accounts) {
                     account.disconnect();
                  }
               }
            } catch (Exception e) {
            }
         }
         // The duration is logged in whole seconds through integer division of the millisecond
         // difference.
         Logger.debug("--- Sync status {}, {} seconds", statusName, (getSyncState().endTime - getSyncState().startTime) / 1000);
         HashMap<String, String> eventData = new HashMap<>();
         eventData.put("startTime", String.valueOf(getSyncState().startTime));
         eventData.put("endTime", String.valueOf(getSyncState().endTime));
         eventData.put("duration", String.valueOf(getSyncState().endTime - getSyncState().startTime));
         eventData.put("status", String.valueOf(getSyncState().status));
         Analytics.logEvent("sync", eventData);
         // Besides the generic "sync" event, each mode logs its own event; a mode outside these
         // three is reported through WarnLog.
         switch (mode) {
            case MANUAL_SYNC:
               Analytics.logEvent("sync-manual", eventData);
               break;
            case INSTANT_UPLOAD_SYNC:
               Analytics.logEvent("sync-instant-upload", eventData);
               break;
            case NORMAL_SYNC:
               Analytics.logEvent("sync-auto", eventData);
               break;
            default:
               WarnLog.noWhenBranchMatched();
               return;
         }
         return;
      }
      // Reached only when AppContext.app is null, in which case the 6-hour check and analytics are
      // skipped.
      AppLog.illegalState("AppContext.app() should never return null");
   }

   @Override
   public final IBinder onBind(Intent intent) {
      Logger.info("SyncService.onBind");
      SyncBinder binder = this.binder;
      // The weak reference lets a binder that outlives the service avoid keeping it in memory; the
      // latest bind intent is stored with it.
      binder.serviceRef = new WeakReference<>(this);
      binder.intent = intent;
      return binder;
   }

   @Override
   public final void onCreate() {
      Logger.info("SyncService.onCreate");
      // App initialization and injection run before super.onCreate starts the IntentService worker
      // thread, so they are done before any intent is handled.
      AppHelper.initializeApp(this);
      AppInjection.inject(this);
      super.onCreate();
   }

   @Override
   public final void onHandleIntent(Intent intent) {
      SyncMonitor monitor = SyncMonitor.INSTANCE;
      Logger.info("SyncService.onHandleIntent");
      if (intent != null) {
         Serializable modeExtra = intent.getSerializableExtra("mode");
         SyncMode mode = (SyncMode) modeExtra;
         Long[] fpIds = (Long[]) intent.getSerializableExtra("folderPairIds");
         if (!PermissionChecks.hasRequiredPermissions()) {
            Logger.error("SyncService.onHandleIntent: missing permissions");
            return;
         }
         long appStartTime = ((SyncApp) getApplication()).startTime;
         SyncApp.onSyncRequested();
         this.syncStartTime = System.currentTimeMillis();
         Logger.debug("=== Sync requested: mode={}, FolderPair IDs={}", mode, fpIds);
         List<Long> folderFilter;
         if (fpIds != null) {
            // The ID array is copied into a list that filterPairs and checkAccountAuth use as the
            // folder filter.
            folderFilter = ArraysKt.asList(Arrays.copyOf(fpIds, fpIds.length));
         } else {
            folderFilter = null;
         }
         if (mode == SyncMode.NORMAL_SYNC) {
            Logger.debug("SyncService: check stamina bug");
            Logger.debug("SyncService: syncState.endTime = {}",
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ", Locale.US).format(new Date(getSyncState().endTime)));
            // Autosync is rejected when the previous pass ended less than 10 s ago. After a
            // successful full pass it is also rejected within 2 minutes if less than the minimum
            // autosync interval has passed. Example: with a 60 s minimum, an end 50 s ago aborts
            // and one 90 s ago proceeds; with a 300 s minimum, an end 150 s ago proceeds because
            // the 2-minute bound was exceeded.
            if (this.syncStartTime - getSyncState().endTime < 10000L) {
               Logger.error("SyncService: Autosync kicks off too soon after last sync ({})", new Date(getSyncState().endTime));
               Logger.error("=== Sync aborted: mode = {}", mode);
               return;
            }
            if (getSyncState().lastStatus == 0 && this.syncStartTime - getSyncState().lastEndTime < 120000L) {
               long sinceLastFullSync = this.syncStartTime - getSyncState().lastEndTime;
               if (sinceLastFullSync < this.settings.getMinAutosyncInterval()) {
                  Logger.error("SyncService: Autosync kicks off too soon after last full sync ({})", new Date(getSyncState().lastEndTime));
                  Logger.error("=== Sync aborted: mode = {}", mode);
                  return;
               }
            }
         }
         // From here on, every exit path sets running back to false and publishes.
         getSyncState().setRunning(true);
         getSyncState().publish();
         // Requires external storage in the mounted read-write state; read-only or absent storage
         // aborts.
         if (!"mounted".equals(Environment.getExternalStorageState())) {
            Logger.error("External storage is not mounted writeable");
            getSyncState().setRunning(false);
            getSyncState().publish();
            Logger.error("=== Sync aborted: mode = {}", mode);
            return;
         }
         // Automatic modes refresh the power state and require the power and network conditions;
         // manual sync bypasses them.
         if (mode != SyncMode.MANUAL_SYNC) {
            PowerState.refresh();
            if (!NetworkPolicy.conditionsMet()) {
               Logger.debug("Power/network conditions are not met, don't autosync/instant upload");
               getSyncState().setRunning(false);
               getSyncState().publish();
               Logger.debug("=== Sync aborted: mode = {}", mode);
               SyncMonitor.onAborted();
               return;
            }
         }
         // After one hour of app uptime, a stored unlock code equal to the revoked code from the
         // update info is cleared, and the user is notified after the pass if the app is no longer
         // pro.
         String unlockCode = this.prefs.getString("PREF_UNLOCK_CODE", "");
         unlockCode = StringsKt.trim(unlockCode).toString();
         UpdateInfo updateInfo = UpdateInfoProvider.getCurrent();
         boolean invalidUnlockCode;
         if (System.currentTimeMillis() - appStartTime > 3600000L && updateInfo != null
                 && !Intrinsics.areEqual(unlockCode, "") && Intrinsics.areEqual(unlockCode, updateInfo.getRevokedUnlockCode())) {
            this.prefs.edit().putString("PREF_UNLOCK_CODE", "").apply();
            invalidUnlockCode = true;
         } else {
            invalidUnlockCode = false;
         }
         if (System.currentTimeMillis() - appStartTime > 3600000L && updateInfo != null && updateInfo.getBlockedKey() != null) {
            String blockedKey = updateInfo.getBlockedKey();
            // A blocked-key pattern that matches sigDigest marks the sync state as blocked.
            if (RegexChecks.matches(blockedKey, this.systemInfo.sigDigest)) {
               getSyncState().blocked = true;
            }
         }
         // SyncMonitor is prepared and begun only on this path, and onFinished reports the end
         // below; the earlier power/network abort reports onAborted instead.
         monitor.prepare();
         monitor.begin();
         // A high-performance Wi-Fi lock and a partial wake lock keep the radio and CPU up for the
         // whole pass and are released in finally even if the pass throws.
         WifiManager.WifiLock wifiLock = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                 .createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "WifiLock:sync");
         PowerManager.WakeLock wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WakeLock:sync");
         try {
            wifiLock.acquire();
            wakeLock.acquire();
            // Automatic modes do nothing when NetworkState.canSync is false; manual sync always
            // proceeds.
            if (mode != SyncMode.MANUAL_SYNC && !NetworkState.canSync()) {
               Logger.error("Connection not available or app is dozing, can't sync");
            } else {
               List<RemoteAccount> accounts = Collections.unmodifiableList(AccountRegistry.accountList.getAccounts());
               for (RemoteAccount account : accounts) {
                  filterPairs(account.getId(), folderFilter).isEmpty();
               }
               // A failed account check skips the pass and leaves status 1 without going through
               // recordSyncResult.
               if (checkAccountAuth(folderFilter)) {
                  runSyncPass(mode, folderFilter);
               } else {
                  getSyncState().status = 1;
               }
            }
         } finally {
            wifiLock.release();
            wakeLock.release();
         }
         getSyncState().setRunning(false);
         // Fills in endTime when no pass recorded one, so the next autosync throttle check has a
         // time to compare against.
         if (getSyncState().endTime <= 0L) {
            getSyncState().endTime = System.currentTimeMillis();
         }
         getSyncState().publish();
         Logger.debug("=== Sync ended: mode = {}", mode);
         SyncMonitor.onFinished();
         SyncScheduler.checkMonitoringAsync();
         // Pro settings are reset after every handled request while the app is not pro.
         if (!AutomationState.isPro()) {
            AppSettingsHelper.resetProSettings();
         }
         if (invalidUnlockCode) {
            if (!AutomationState.isPro()) {
               Context context = AppContext.context;
               if (context != null) {
                  // Notification 211 opens UpgradeActivity to report the cleared unlock code.
                  UserNotifier.post(UpgradeActivity.class, context.getString(R.string.notification_invalid_unlock_code), null, 211);
                  return;
               }
               AppLog.illegalState("AppContext.get() should never return null");
               return;
            }
         }
      }
   }

   @Override
   public final int onStartCommand(Intent intent, int flags, int startId) {
      launchService(this, intent);
      return super.onStartCommand(intent, flags, startId);
   }

   @Override
   public final void onTimeout(int startId, int fgsType) {
      // The platform calls this when a time-limited foreground service type such as data sync uses
      // up its allowed time. stopSelf(startId) stops the service only if startId is the most
      // recent start.
      Logger.error("SyncService.onTimeout: startId = {}, fgsType = {}", startId, fgsType);
      stopSelf(startId);
   }
}
