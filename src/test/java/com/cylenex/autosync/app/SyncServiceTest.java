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

import app.core.AccountRegistry;
import app.core.SyncEngineTest;
import app.core.MimeTypes;
import app.core.RemoteAccount;
import app.core.Services;
import app.core.ServicesCompanion;
import app.core.UpdateInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.drive.DriveStandIn;

/** Sync passes of the service as the app starts them, against the Drive stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {
    static final String EMAIL = "ann@example.com";
    Application app;
    DriveStandIn drive;
    File local;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        File dir = Files.createTempDirectory("service").toFile();
        drive = AccountScreens.startDrive(new File(dir, "server"), false, EMAIL);
        LaunchScreen.addSharedStorage();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode("android:manage_external_storage",
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        Robolectric.setupContentProvider(SyncEngineTest.MediaStoreProvider.class, "media");
        AccountScreens.connect(Robolectric.buildActivity(ConnectAccountActivity.class).setup().get(), Activity.RESULT_OK, EMAIL);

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
        drive.stop();
    }

    static RemoteAccount account() {
        return AccountRegistry.accountList.getAccounts().get(0);
    }

    static Services state() {
        return ServicesCompanion.getInstance();
    }

    /** Starts the service with the intent as Android does and waits until it stops itself after the pass. */
    SyncService run(Intent intent) throws InterruptedException {
        ServiceController<SyncService> controller = Robolectric.buildService(SyncService.class, intent).create().startCommand(0, 1);
        for (int i = 0; i < 600 && !shadowOf(controller.get()).isStoppedBySelf(); i++) {
            Thread.sleep(50);
        }
        return controller.get();
    }

    Notification posted(int id) {
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
    }

    @Test
    public void syncNowOnTheMainScreenRunsAPassInTheForeground() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.fabSync).performClick();
        Intent intent = shadowOf(app).getNextStartedService();
        while (!intent.getComponent().getClassName().equals(SyncService.class.getName())) {
            intent = shadowOf(app).getNextStartedService();
        }
        assertEquals(SyncMode.MANUAL_SYNC, intent.getSerializableExtra("mode"));

        SyncService service = run(intent);

        Notification progress = shadowOf(service).getLastForegroundNotification();
        assertEquals(2131230959, progress.getSmallIcon().getResId());
        assertEquals("sync", progress.getChannelId());
        assertEquals(0, state().lastStatus);
        assertFalse(state().running);
        assertArrayEquals("from drive".getBytes(), Files.readAllBytes(new File(local, "remote.txt").toPath()));
        assertArrayEquals("from phone".getBytes(), drive.read(drive.findByPath(EMAIL, "/Docs/local.txt")));
        assertFalse(SyncEventDb.holder.getInstance().eventDao().getAll().isEmpty());
    }

    @Test
    public void revokedAccessLogsTheAccountOutInsteadOfSyncing() throws Exception {
        drive.revoke(EMAIL);

        run(new Intent().putExtra("mode", SyncMode.MANUAL_SYNC));

        assertFalse(account().isConnected());
        assertNotNull(posted(210));
        assertNull(drive.findByPath(EMAIL, "/Docs/local.txt"));
        assertFalse(new File(local, "remote.txt").exists());
    }

    @Test
    public void unreachableDriveEndsThePassWithANetworkError() throws Exception {
        drive.stop();

        run(new Intent().putExtra("mode", SyncMode.MANUAL_SYNC));

        assertEquals(3, state().lastStatus);
        assertTrue(account().isConnected());
        assertFalse(new File(local, "remote.txt").exists());
    }

    @Test
    public void revokedUnlockCodeIsClearedAndTheUserTold() throws Exception {
        MimeTypes.getInstance().prefs.edit().putString("PREF_UNLOCK_CODE", "K-1").commit();
        UpdateInfo.instance.revokedUnlockCode = "K-1";
        ((SyncApp) app).startTime -= 2 * 3600000L;

        run(new Intent().putExtra("mode", SyncMode.MANUAL_SYNC));

        assertEquals("", MimeTypes.getInstance().prefs.getString("PREF_UNLOCK_CODE", null));
        assertNotNull(posted(211));
    }
}
