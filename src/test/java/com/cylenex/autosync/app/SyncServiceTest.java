/*
 * Runs SyncService passes as the app starts them, against a DriveStandIn server kept in a
 * temporary folder. Each test begins with one connected account and one enabled two-way pair
 * between phone/Docs and /Docs, each side holding one file. Tests change one condition (revoked
 * access, stopped server, cancel, Wi-Fi list, refused foreground start, large files) and start the
 * service through run(), which waits until the service stops itself. Results are read back from
 * the sync state singleton, posted notifications, both folders and the event table, and
 * startedSync() reports which service starts the screens asked for. SyncMethodsTest reuses this
 * class's setUp, tearDown, run and fields.
 */
package com.cylenex.autosync.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.ForegroundServiceStartNotAllowedException;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Environment;

import com.cylenex.autosync.AccountScreens;
import com.cylenex.autosync.LaunchScreen;
import com.cylenex.autosync.settings.ConnectAccountActivity;
import com.cylenex.autosync.sync.FolderPair;
import com.cylenex.autosync.sync.SyncFolderPairRegistry;
import com.cylenex.autosync.sync.SyncMethod;
import com.cylenex.autosync.sync.SyncMode;
import com.cylenex.autosync.syncevent.SyncEventDb;
import com.cylenex.drivesync.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import app.core.AccountRegistry;
import app.core.SyncEngineTest;
import app.core.AppSettings;
import app.core.RemoteAccount;
import app.core.SyncState;
import app.core.SyncStateCompanion;
import app.core.SyncProgressEvent;
import app.core.UpdateInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.drive.DriveStandIn;

/** Sync passes of the service as the app starts them, against the Drive stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {
    /**
     * Account used for the connect step and for every Drive call.
     */
    static final String EMAIL = "ann@example.com";
    Application app;
    DriveStandIn drive;
    File local;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Each test gets its own temp folder, with the Drive server's data under server and the
        // phone's folder under phone/Docs.
        File dir = Files.createTempDirectory("service").toFile();
        drive = AccountScreens.startDrive(new File(dir, "server"), false, EMAIL);
        LaunchScreen.addSharedStorage();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Marks all-files storage access as allowed for this app's uid and package.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode("android:manage_external_storage",
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // Registers the media provider class under the authority "media".
        Robolectric.setupContentProvider(SyncEngineTest.MediaStoreProvider.class, "media");
        // Connects the account through the connect screen with RESULT_OK; account() and the
        // FolderPair below read it from the account list, so this must come first.
        AccountScreens.connect(Robolectric.buildActivity(ConnectAccountActivity.class).setup().get(), Activity.RESULT_OK, EMAIL);

        // Docs is created with a null parent, at the Drive root, with remote.txt inside.
        drive.putFile(EMAIL, drive.createFolder(EMAIL, null, "Docs"), "remote.txt", "from drive".getBytes());
        local = new File(dir, "phone/Docs");
        local.mkdirs();
        Files.write(new File(local, "local.txt").toPath(), "from phone".getBytes());
        FolderPair pair = new FolderPair(account());
        pair.setLocalFolder(local.getPath());
        pair.setRemoteFolder("/Docs");
        pair.setSyncMethod(SyncMethod.TWO_WAY);
        pair.setEnabled(true);
        SyncFolderPairRegistry.saveFolderPair(pair);
    }

    @After
    public void tearDown() {
        // Stops the server; the unreachable-Drive test has already stopped it once before this
        // runs.
        drive.stop();
    }

    static RemoteAccount account() {
        // The first account in the list, the one setUp connected.
        return AccountRegistry.accountList.getAccounts().get(0);
    }

    static SyncState state() {
        return SyncStateCompanion.getInstance();
    }

    /** Starts the service with the intent as Android does and waits until it stops itself after the pass. */
    SyncService run(Intent intent) throws InterruptedException {
        // create() runs onCreate before run() sends the start command.
        return run(Robolectric.buildService(SyncService.class, intent).create());
    }

    SyncService run(ServiceController<SyncService> controller) throws InterruptedException {
        // Start flags 0 and start id 1.
        controller.startCommand(0, 1);
        // Polls every 50 ms, up to 1200 times (about 60 seconds), and returns the service after
        // that whether or not it stopped itself.
        for (int i = 0; i < 1200 && !shadowOf(controller.get()).isStoppedBySelf(); i++) {
            Thread.sleep(50);
        }
        return controller.get();
    }

    Notification posted(int id) {
        // The notification posted under this id, or null when none has been posted.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
    }

    static String title(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    @Test
    public void syncNowOnTheMainScreenRunsAPassInTheForeground() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The button only asks for a start; startedSync() captures that intent, and run() starts
        // the service with it.
        main.findViewById(R.id.fabSync).performClick();
        Intent intent = startedSync();
        assertEquals(SyncMode.MANUAL_SYNC, intent.getSerializableExtra("mode"));

        SyncService service = run(intent);

        // The progress notification the service ran under in the foreground.
        Notification progress = shadowOf(service).getLastForegroundNotification();
        assertEquals(R.drawable.ic_notification_sync_34, progress.getSmallIcon().getResId());
        assertEquals("sync", progress.getChannelId());
        assertEquals(0, state().lastStatus);
        assertFalse(state().running);
        // Both files moved: remote.txt came down and local.txt went up.
        assertArrayEquals("from drive".getBytes(), Files.readAllBytes(new File(local, "remote.txt").toPath()));
        assertArrayEquals("from phone".getBytes(), drive.read(drive.findByPath(EMAIL, "/Docs/local.txt")));
        assertFalse(SyncEventDb.holder.getInstance().eventDao().getAll().isEmpty());
    }

    @Test
    public void revokedAccessLogsTheAccountOutInsteadOfSyncing() throws Exception {
        drive.revoke(EMAIL);

        run(new Intent().putExtra("mode", SyncMode.MANUAL_SYNC));

        // The account ends up disconnected, notification 210 is posted, and neither file moved.
        assertFalse(account().isConnected());
        assertNotNull(posted(210));
        assertNull(drive.findByPath(EMAIL, "/Docs/local.txt"));
        assertFalse(new File(local, "remote.txt").exists());
    }

    @Test
    public void unreachableDriveEndsThePassWithANetworkError() throws Exception {
        // The server is stopped before the pass starts.
        drive.stop();

        run(new Intent().putExtra("mode", SyncMode.MANUAL_SYNC));

        assertEquals(3, state().lastStatus);
        // Unlike revoked access, this leaves the account connected.
        assertTrue(account().isConnected());
        assertFalse(new File(local, "remote.txt").exists());
    }

    @Test
    public void revokedUnlockCodeIsClearedAndTheUserTold() throws Exception {
        // Stores an unlock code and marks the same code as revoked.
        AppSettings.getInstance().prefs.edit().putString("PREF_UNLOCK_CODE", "K-1").commit();
        UpdateInfo.instance.revokedUnlockCode = "K-1";
        ((SyncApp) app).startTime -= 2 * 3600000L;

        run(new Intent().putExtra("mode", SyncMode.MANUAL_SYNC));

        // The code is replaced by an empty string rather than removed, so the null default is not
        // what comes back.
        assertEquals("", AppSettings.getInstance().prefs.getString("PREF_UNLOCK_CODE", null));
        assertNotNull(posted(211));
    }

    /** Taps the main screen's cancel button once the pass has started on a folder pair. */
    public static class CancelOnFirstPair {
        MainActivity main;

        /**
         * Called for each progress event; once a pair is being synced it clicks cancel, possibly
         * more than once, until the test unregisters it.
         */
        @Subscribe
        public void onProgress(SyncProgressEvent event) {
            if (state().currentFolderPair != null) {
                main.findViewById(R.id.fabCancelSync).performClick();
            }
        }
    }

    @Test
    public void cancelOnTheMainScreenEndsThePassAsCancelled() throws Exception {
        CancelOnFirstPair cancel = new CancelOnFirstPair();
        cancel.main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Registered before the pass so it sees the pass's progress events.
        EventBus.getDefault().register(cancel);

        run(new Intent().putExtra("mode", SyncMode.MANUAL_SYNC));

        // Unregistered so that later events click nothing.
        EventBus.getDefault().unregister(cancel);
        assertEquals(2, state().lastStatus);
        // once the pass has stopped, sync now starts the next one
        startedSync();
        cancel.main.findViewById(R.id.fabSync).performClick();
        assertNotNull(startedSync());
        // The cancelled pass leaves failureCount at 0, and no file moved in either direction.
        assertEquals(0, state().failureCount);
        assertFalse(new File(local, "remote.txt").exists());
        assertNull(drive.findByPath(EMAIL, "/Docs/local.txt"));
    }

    @Test
    public void unreadableSsidSkipsAnAccountKeptToItsWifisAndTellsTheUser() throws Exception {
        // Limits the account to a Wi-Fi named home; the test relies on the SSID being unreadable
        // here, so the pass skips the account.
        account().setWifiAllowlist(new String[]{"home"});

        run(new Intent().putExtra("mode", SyncMode.MANUAL_SYNC));

        Notification notice = posted(214);
        assertEquals(app.getString(R.string.notification_cannot_read_ssid), title(notice));
        assertEquals("messages", notice.getChannelId());
        assertFalse(new File(local, "remote.txt").exists());
        assertNull(drive.findByPath(EMAIL, "/Docs/local.txt"));
    }

    @Test
    public void refusedForegroundStartTellsAboutBatteryOptimizationAndStillSyncs() throws Exception {
        // Built by hand so the shadow can be told to throw from startForeground before the start
        // command is sent.
        ServiceController<SyncService> controller = Robolectric.buildService(SyncService.class,
                new Intent().putExtra("mode", SyncMode.MANUAL_SYNC)).create();
        shadowOf(controller.get()).setThrowInStartForeground(new ForegroundServiceStartNotAllowedException("background"));

        run(controller);

        Notification notice = posted(215);
        assertEquals(app.getString(R.string.label_disable_battery_optimization), title(notice));
        assertEquals("messages", notice.getChannelId());
        assertEquals(0, state().lastStatus);
        // The pass still ended with status 0 and brought remote.txt down.
        assertTrue(new File(local, "remote.txt").exists());
    }

    @Test
    public void aPassMovesA25MiBFileEachWay() throws Exception {
        // 25 << 20 = 26,214,400 bytes each way; seeds 1 and 2 give two different contents that
        // stay the same from run to run.
        byte[] up = new byte[25 << 20];
        byte[] down = new byte[25 << 20];
        new Random(1).nextBytes(up);
        new Random(2).nextBytes(down);
        Files.write(new File(local, "up.bin").toPath(), up);
        drive.putFile(EMAIL, drive.findByPath(EMAIL, "/Docs"), "down.bin", down);
        // uploads stop at 20 MiB unless the settings say otherwise (0: no limit)
        AppSettings.getInstance().prefs.edit()
                .putLong("PREF_UPLOAD_MAX_FILE_SIZE", 0).putLong("PREF_UPLOAD_MAX_FILE_SIZE_3G", 0).commit();

        run(new Intent().putExtra("mode", SyncMode.MANUAL_SYNC));

        assertEquals(0, state().lastStatus);
        assertArrayEquals(up, drive.read(drive.findByPath(EMAIL, "/Docs/up.bin")));
        assertArrayEquals(down, Files.readAllBytes(new File(local, "down.bin").toPath()));
    }

    /** The last start of SyncService the app asked for since the last look, or null. */
    Intent startedSync() {
        // Drains every started-service intent queued on the application and keeps the last one for
        // SyncService, dropping other services' starts; each call empties the queue, so it sees
        // only starts made after the previous call.
        Intent sync = null;
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
            if (intent.getComponent().getClassName().equals(SyncService.class.getName())) {
                sync = intent;
            }
        }
        return sync;
    }

    @Test
    public void mainScreenSyncsOnFirstStartWithAutosyncOnAndNotAfterwards() throws Exception {
        AppSettings.getInstance().prefs.edit().putBoolean("PREF_AUTOSYNC_ENABLED", true).commit();
        // With autosync on, setting up the screen asks for a manual-mode start by itself.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        Intent intent = startedSync();
        assertEquals(SyncMode.MANUAL_SYNC, intent.getSerializableExtra("mode"));

        run(intent);
        assertTrue(new File(local, "remote.txt").exists());

        // Pausing and resuming the same screen asks for no new start.
        screen.pause().resume();
        assertNull(startedSync());
    }
}
