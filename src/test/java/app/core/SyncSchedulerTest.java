package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.FileObserver;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.work.NetworkType;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.cylenex.autosync.FreshProcess;
import com.cylenex.autosync.LaunchScreen;
import com.cylenex.autosync.app.SyncService;
import com.cylenex.autosync.job.ScheduledSyncJobReceiver;
import com.cylenex.autosync.monitor.MonitoringService;
import com.cylenex.autosync.settings.SettingsActivity;
import com.cylenex.autosync.settings.SettingsSectionActivity;
import com.cylenex.autosync.sync.FolderPair;
import com.cylenex.autosync.sync.SyncFolderPairRegistry;
import com.cylenex.autosync.sync.SyncMode;
import com.cylenex.drivesync.R;

import java.io.File;
import java.nio.file.Files;
import java.time.DayOfWeek;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.drive.DriveStandIn;

/** Automatic sync: the alarm the schedule sets, the pass it starts, retries and cancelling. */
@RunWith(RobolectricTestRunner.class)
public class SyncSchedulerTest {
    static final String EMAIL = "ann@example.com";
    static final long HOUR = 3600000L;
    Application app;
    SharedPreferences prefs;
    DriveStandIn drive;
    File local;
    DriveAccount account;
    FolderPair pair;
    SyncState syncState;

    @Before
    public void setUp() throws Exception {
        FreshProcess.reset();
        // The field is static, so it is cleared for each test; the marker-file test needs the
        // choice made again.
        SyncScheduler.useAlarmManager = null;
        app = RuntimeEnvironment.getApplication();
        // The app sees external storage mounted and its storage permissions granted.
        LaunchScreen.addSharedStorage();
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File dir = Files.createTempDirectory("sched").toFile();
        local = new File(dir, "phone/Docs");
        local.mkdirs();
        drive = new DriveStandIn(new File(dir, "server").toPath()).start();
        // The remote /Docs folder exists before any pass runs.
        drive.createFolder(EMAIL, null, "Docs");
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Autosync is on, any network is allowed, and the interval is one hour (3,600,000 ms).
        prefs.edit().putString("PREF_DRIVE_ROOT_URL", drive.rootUrl()).putBoolean("PREF_AUTOSYNC_ENABLED", true)
                .putString("PREF_AUTOSYNC_NETWORKS", "any").putLong("PREF_AUTOSYNC_INTERVAL", HOUR).commit();
        shadowOf(AccountManager.get(app)).addAccount(new Account(EMAIL, "com.google"));
        account = new DriveAccount("ann-id", EMAIL);
        // Connected and saved, because a disconnected account gets no alarm.
        account.connect();
        account.save();
        pair = new FolderPair(account);
        pair.setLocalFolder(local.getPath());
        pair.setRemoteFolder("/Docs");
        pair.setEnabled(true);
        SyncFolderPairRegistry.setFolderPairs(Collections.singletonList(pair));
        // 80% battery with no EXTRA_PLUGGED, so the phone is not charging.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100));
        PowerState.refresh();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
        // The shared sync state that lastPass writes and the scheduler reads.
        syncState = SyncStateCompanion.getInstance();
    }

    @After
    public void tearDown() {
        drive.stop();
    }

    /**
     * startedAgo and endedAgo are ms before now. For 20 and 19 minutes, the start is now -
     * 1,200,000 and the end is now - 1,140,000.
     */
    private void lastPass(SyncMode mode, int status, int failures, long startedAgo, long endedAgo) {
        long now = System.currentTimeMillis();
        syncState.lastMode = mode;
        syncState.status = status;
        syncState.failureCount = failures;
        syncState.lastStartTime = now - startedAgo;
        syncState.lastEndTime = now - endedAgo;
        syncState.save();
    }

    private ShadowAlarmManager.ScheduledAlarm alarm() {
        // null when no alarm is set.
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
    }

    /** The next start of the sync service; Firebase's session service may start in between. */
    private Intent nextSyncStart() {
        Intent started = shadowOf(app).getNextStartedService();
        // If the sync service never started, started becomes null and the loop throws
        // NullPointerException.
        while (!SyncService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        return started;
    }

    private static void assertNear(long expected, long actual) {
        // The test and the scheduler each read the clock, so times may differ by up to 2 s.
        assertTrue(expected + " vs " + actual, Math.abs(expected - actual) < 2000L);
    }

    @Test
    public void intervalAlarmStartsANormalPassThatSyncs() throws Exception {
        Files.write(new File(local, "a.txt").toPath(), "phone".getBytes());
        // The last start was 20 minutes ago, so the next slot is start + 1 h, which is 40 minutes
        // from now.
        lastPass(SyncMode.NORMAL_SYNC, 0, 0, 20 * 60000L, 19 * 60000L);

        SyncScheduler.lock.updateSyncSchedule();

        ShadowAlarmManager.ScheduledAlarm alarm = alarm();
        assertNear(syncState.lastStartTime + HOUR, alarm.triggerAtTime);
        assertEquals(alarm.triggerAtTime, syncState.nextSyncTime);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("AutosyncJob", fired.getStringExtra("JOB_TAG"));
        assertEquals(ScheduledSyncJobReceiver.class.getName(), fired.getComponent().getClassName());

        // The receiver turns the alarm's intent into a sync service start in NORMAL_SYNC mode.
        new ScheduledSyncJobReceiver().onReceive(app, fired);
        Intent started = nextSyncStart();
        assertEquals(SyncMode.NORMAL_SYNC, started.getSerializableExtra("mode"));
        // onHandleIntent is called directly, so the pass runs on the test thread before the
        // assert.
        Robolectric.buildService(SyncService.class, started).create().get().onHandleIntent(started);

        assertNotNull(drive.findByPath(EMAIL, "/Docs/a.txt"));
    }

    @Test
    public void bootAndTheSyncSettingsSetTheScheduleAgain() throws Exception {
        lastPass(SyncMode.NORMAL_SYNC, 0, 0, 20 * 60000L, 19 * 60000L);

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper delivers the boot broadcast; the alarm itself is set in the
        // background and polled for.
        shadowOf(Looper.getMainLooper()).idle();
        awaitAlarmAt(syncState.lastStartTime + HOUR);

        ((ListPreference) syncSection().findPreference("PREF_AUTOSYNC_INTERVAL")).setValue("21600000");
        awaitAlarmAt(syncState.lastStartTime + 6 * HOUR);
    }

    /** Settings, then its sync section, as the user opens them. */
    private PreferenceFragmentCompat syncSection() {
        // setup() brings the activity to resumed. The click on "sync" starts the section, whose
        // intent is then taken from the shadow.
        SettingsActivity hub = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((PreferenceFragmentCompat) hub.getSupportFragmentManager().findFragmentById(R.id.settingsContainer))
                .findPreference("sync").performClick();
        SettingsSectionActivity section = Robolectric.buildActivity(SettingsSectionActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup().get();
        return (PreferenceFragmentCompat) section.getSupportFragmentManager().findFragmentById(R.id.settingsContainer);
    }

    @Test
    public void theOpenSyncSectionLeavesAloneWhatTheSchedulerWrites() throws Exception {
        syncSection();

        // Only the sync state changes here. With the section open, that alone must not set an
        // alarm within half a second.
        lastPass(SyncMode.NORMAL_SYNC, 0, 0, 20 * 60000L, 19 * 60000L);
        Thread.sleep(500);

        assertNull(alarm());
    }

    /** The schedule is set in the background. */
    private void awaitAlarmAt(long time) throws InterruptedException {
        // Polls every 50 ms, for up to 100 tries (5 s).
        for (int i = 0; i < 100 && (alarm() == null || Math.abs(alarm().triggerAtTime - time) >= 2000L); i++) {
            Thread.sleep(50);
        }
        assertNear(time, alarm().triggerAtTime);
    }

    @Test
    public void missedSlotCatchesUpAtOnce() {
        // The last pass started 3 h ago and the stored next slot was 2 h ago. The missed slot
        // starts the service at once and sets no alarm.
        lastPass(SyncMode.NORMAL_SYNC, 0, 0, 3 * HOUR, 3 * HOUR - 60000L);
        syncState.nextSyncTime = System.currentTimeMillis() - 2 * HOUR;

        SyncScheduler.lock.updateSyncSchedule();

        assertEquals(SyncMode.NORMAL_SYNC, nextSyncStart().getSerializableExtra("mode"));
        assertNull(alarm());
    }

    @Test
    public void failedPassIsRetriedWithinTheLimit() {
        // Wait 5 minutes, at most 2 retries. Two failures still get a retry at end + 5 min, even
        // after a manual pass.
        prefs.edit().putLong("PREF_ERROR_WAIT_BEFORE_RETRY", 5 * 60000L).putLong("PREF_ERROR_MAX_RETRIES", 2L).commit();
        lastPass(SyncMode.MANUAL_SYNC, 1, 2, 2 * 60000L, 60000L);

        SyncScheduler.lock.updateSyncSchedule();

        assertNear(syncState.lastEndTime + 5 * 60000L, alarm().triggerAtTime);
        assertEquals("RetrySyncJob", shadowOf(alarm().operation).getSavedIntent().getStringExtra("JOB_TAG"));

        // one failure too many: back to the regular slot
        lastPass(SyncMode.NORMAL_SYNC, 1, 3, 2 * 60000L, 60000L);
        SyncScheduler.lock.updateSyncSchedule();

        assertNear(syncState.lastStartTime + HOUR, alarm().triggerAtTime);
        assertEquals("AutosyncJob", shadowOf(alarm().operation).getSavedIntent().getStringExtra("JOB_TAG"));
    }

    @Test
    public void weeklySlotsTakeTheNextDayAndHourAcrossTheWeeksEnd() {
        // Interval -1 switches to weekly slots. The days use ISO numbers, as the expectation below
        // shows: 7 is Sunday and 1 is Monday.
        prefs.edit().putLong("PREF_AUTOSYNC_INTERVAL", -1L).putStringSet("PREF_AUTOSYNC_DAYS", new java.util.HashSet<>(java.util.Arrays.asList("7", "1")))
                .putStringSet("PREF_AUTOSYNC_HOURS", new java.util.HashSet<>(java.util.Arrays.asList("23", "1"))).commit();

        long next = SyncScheduler.nextScheduledTime();

        // The search starts at the next whole hour, never the current one. Example: Sunday 23:30
        // gives Monday 00:00, then Monday 01:00.
        ZonedDateTime slot = ZonedDateTime.now(ZoneId.systemDefault()).truncatedTo(ChronoUnit.HOURS).plusHours(1);
        while (!((slot.getDayOfWeek() == DayOfWeek.SUNDAY || slot.getDayOfWeek() == DayOfWeek.MONDAY)
                && (slot.getHour() == 23 || slot.getHour() == 1))) {
            slot = slot.plusHours(1);
        }
        assertEquals(slot.toInstant().toEpochMilli(), next);
    }

    @Test
    public void loggingOutOrCancellingFromTheStatusPageDropsTheNextSync() {
        lastPass(SyncMode.NORMAL_SYNC, 0, 0, 20 * 60000L, 19 * 60000L);
        SyncScheduler.lock.updateSyncSchedule();
        assertNotNull(alarm());

        // Cancelling removes the alarm and resets the stored next time to 0.
        SyncScheduler.lock.cancelAutosyncJob();
        assertNull(alarm());
        assertEquals(0L, syncState.nextSyncTime);

        SyncScheduler.lock.updateSyncSchedule();
        assertNotNull(alarm());
        // After a disconnect, rescheduling sets no alarm.
        account.disconnect();
        account.save();
        SyncScheduler.lock.updateSyncSchedule();
        assertNull(alarm());
    }

    @Test
    public void newFileInAWatchedFolderIsUploadedWithoutAManualSync() throws Exception {
        pair.setInstantUpload(true);
        SyncFolderPairRegistry.setFolderPairs(Collections.singletonList(pair));
        lastPass(SyncMode.NORMAL_SYNC, 0, 0, 20 * 60000L, 19 * 60000L);
        // Creating the service sets up one observer for the instant-upload pair.
        MonitoringService service = Robolectric.buildService(MonitoringService.class).create().get();
        Files.write(new File(local, "b.txt").toPath(), "new".getBytes());
        // one photo over the upload limits, one deleted before the pass runs
        prefs.edit().putLong("PREF_UPLOAD_MAX_FILE_SIZE", 4).putLong("PREF_UPLOAD_MAX_FILE_SIZE_3G", 4).commit();
        Files.write(new File(local, "big.jpg").toPath(), "over the limits".getBytes());
        File gone = new File(local, "gone.jpg");
        Files.write(gone.toPath(), "photo".getBytes());

        for (String name : new String[]{"b.txt", "big.jpg", "gone.jpg"}) {
            // The events are fed straight to the observer, one CLOSE_WRITE per file.
            service.localFsMonitor.observers.get(0).onEvent(FileObserver.CLOSE_WRITE, name);
        }
        gone.delete();

        // the monitor updates the schedule in the background
        for (int i = 0; i < 100 && (alarm() == null || !"InstantUploadJob".equals(
                shadowOf(alarm().operation).getSavedIntent().getStringExtra("JOB_TAG"))); i++) {
            Thread.sleep(50);
        }
        Intent fired = shadowOf(alarm().operation).getSavedIntent();
        assertEquals("InstantUploadJob", fired.getStringExtra("JOB_TAG"));
        // An instant upload is set about 30 s ahead of now.
        assertNear(System.currentTimeMillis() + 30000L, alarm().triggerAtTime);
        new ScheduledSyncJobReceiver().onReceive(app, fired);
        Intent started = nextSyncStart();
        assertEquals(SyncMode.INSTANT_UPLOAD_SYNC, started.getSerializableExtra("mode"));
        Robolectric.buildService(SyncService.class, started).create().get().onHandleIntent(started);

        assertNotNull(drive.findByPath(EMAIL, "/Docs/b.txt"));
        // The pending list empties even though one file was skipped and one had vanished.
        assertTrue(syncState.getPendingUploads().isEmpty());
        SyncScheduler.lock.updateSyncSchedule();
        // With nothing pending, the schedule returns to the regular AutosyncJob.
        assertEquals("AutosyncJob", shadowOf(alarm().operation).getSavedIntent().getStringExtra("JOB_TAG"));
    }

    @Test
    public void aPassTheConditionsStopSetsTheNextSlotAndNoCatchUp() {
        prefs.edit().putBoolean("PREF_AUTOSYNC_CHARGING_ONLY", true).commit();
        // Charging only, but not plugged in. The last start was 1 h 1 min ago, so start + 1 h is
        // already past.
        lastPass(SyncMode.NORMAL_SYNC, 0, 0, HOUR + 60000L, HOUR);
        Intent fired = new Intent(app, SyncService.class).putExtra("mode", SyncMode.NORMAL_SYNC);

        Robolectric.buildService(SyncService.class, fired).create().get().onHandleIntent(fired);

        // The stopped pass sets now + 1 h instead of the passed slot, and starts no catch-up
        // service.
        assertNear(System.currentTimeMillis() + HOUR, alarm().triggerAtTime);
        assertEquals(alarm().triggerAtTime, syncState.nextSyncTime);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void aStoppedMonitorNoLongerWatchesTheFolders() {
        pair.setInstantUpload(true);
        SyncFolderPairRegistry.setFolderPairs(Collections.singletonList(pair));
        ServiceController<MonitoringService> service = Robolectric.buildService(MonitoringService.class).create();
        LocalFsMonitor monitor = service.get().localFsMonitor;
        assertFalse(monitor.observers.isEmpty());

        // Destroying the service empties the observers, and a later change to the registry does
        // not refill them.
        service.destroy();
        assertTrue(monitor.observers.isEmpty());
        // a changed pair no longer brings the watchers back
        SyncFolderPairRegistry.setFolderPairs(Collections.singletonList(pair));
        assertTrue(monitor.observers.isEmpty());
    }

    @Test
    public void markerFileSwitchesTheScheduleToWorkManager() throws Exception {
        // This file in the external storage root makes the scheduler use WorkManager instead of
        // alarms.
        File marker = new File(android.os.Environment.getExternalStorageDirectory(), ".com.cylenex.notUseAlarmManager");
        marker.createNewFile();
        try {
            lastPass(SyncMode.NORMAL_SYNC, 0, 0, 20 * 60000L, 19 * 60000L);
            // WorkManager's database is not used on the main thread
            WorkInfo[] work = new WorkInfo[1];
            WorkInfo[] retry = new WorkInfo[1];
            long[] scheduledAt = new long[1];
            Thread worker = new Thread(() -> {
                SyncScheduler.lock.updateSyncSchedule();
                // Taken after scheduling, so the expected delay is start + 1 h - scheduledAt,
                // about 40 minutes (2,400,000 ms).
                scheduledAt[0] = System.currentTimeMillis();
                try {
                    List<WorkInfo> infos = WorkManager.getInstance(app).getWorkInfosByTag("AutosyncJob").get();
                    work[0] = infos.size() == 1 ? infos.get(0) : null;
                    // the status page's (Cancel) of a retry
                    SyncScheduler.lock.scheduleJob(60000L, "RetrySyncJob");
                    new LinkClickAction(3).onClick(null);
                    retry[0] = WorkManager.getInstance(app).getWorkInfosByTag("RetrySyncJob").get().get(0);
                } catch (Exception e) {
                    // This ends only the worker thread; the test then fails on the unset results
                    // below.
                    throw new AssertionError(e);
                }
            });
            worker.start();
            worker.join();

            assertNull(alarm());
            assertEquals(WorkInfo.State.ENQUEUED, work[0].getState());
            // With networks set to "any", the work only requires some connection.
            assertEquals(NetworkType.CONNECTED, work[0].getConstraints().getRequiredNetworkType());
            assertNear(syncState.lastStartTime + HOUR - scheduledAt[0], work[0].getInitialDelayMillis());
            assertEquals(WorkInfo.State.CANCELLED, retry[0].getState());
        } finally {
            // Removed even on failure so later tests go back to AlarmManager.
            marker.delete();
        }
    }
}
