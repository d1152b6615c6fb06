/*
 * Tests the sync status page inside MainActivity against a DriveStandIn instance and one enabled
 * two-way folder pair between shared storage and /Docs. Each test builds the page after putting
 * the app into one state: a finished pass, a restarted process, a running transfer, a blocked
 * condition, or a failed pass waiting to retry. It then reads the page's text views and clicks
 * their links. Passes run synchronously by calling the sync service's intent handler directly. The
 * shared SyncState singleton is both read and written to stage each state. The accounts list is
 * static, so tearDown empties it after every test.
 */
package com.cylenex.autosync.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.cylenex.autosync.AccountScreens;
import com.cylenex.autosync.FreshProcess;
import com.cylenex.autosync.LaunchScreen;
import com.cylenex.autosync.app.MainActivity;
import com.cylenex.autosync.app.SyncService;
import com.cylenex.autosync.sync.FolderPair;
import com.cylenex.autosync.sync.SyncFolderPairRegistry;
import com.cylenex.autosync.sync.SyncMethod;
import com.cylenex.autosync.sync.SyncMode;
import com.cylenex.drivesync.R;

import java.io.File;
import java.nio.file.Files;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.core.AccountRegistry;
import app.core.DriveAccount;
import app.core.AppSettings;
import app.core.NetworkPolicy;
import app.core.NetworkPolicyTest;
import app.core.SyncState;
import app.core.SyncStateCompanion;
import app.core.SyncTask;
import stubs.drive.DriveStandIn;

/**
 * Most checks compare the exact English strings the status page shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StatusPageTest {
    static final String EMAIL = "ann@example.com";
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    Application app;
    DriveStandIn drive;
    SyncState state;
    MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Shared storage is mounted and the manage-external-storage app op is allowed, so a pass
        // can read the local Docs folder.
        File sdcard = LaunchScreen.addSharedStorage();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        drive = AccountScreens.startDrive(tmp.getRoot(), false, EMAIL);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode("android:manage_external_storage",
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // The account is connected in memory and added to the static registry, and the folder pair
        // below takes it from there.
        DriveAccount account = new DriveAccount("ann-id", EMAIL);
        account.connect();
        AccountRegistry.accountList.getAccounts().add(account);
        File local = new File(sdcard, "Docs");
        local.mkdirs();
        // A local file lets the two-way pass have something to upload on the first run.
        Files.write(new File(local, "a.txt").toPath(), "from phone".getBytes());
        FolderPair pair = new FolderPair(AccountRegistry.accountList.getAccounts().get(0));
        pair.setLocalFolder(local.getPath());
        pair.setRemoteFolder("/Docs");
        pair.setSyncMethod(SyncMethod.TWO_WAY);
        pair.setEnabled(true);
        // Saving the pair is what makes the sync service see it; building it alone is not enough.
        SyncFolderPairRegistry.saveFolderPair(pair);
        drive.createFolder(EMAIL, null, "Docs");
        // The singleton is kept in a field so tests can read endTime and nextSyncTime and set the
        // running state directly.
        state = SyncStateCompanion.getInstance();
    }

    @After
    public void tearDown() {
        drive.stop();
        // Without clearing the static list, the next test would find this account at index 0 next
        // to its own.
        AccountRegistry.accountList.getAccounts().clear();
    }

    /**
     * The intent handler runs on the test thread, so the pass has finished when this returns,
     * apart from work the scheduler does in the background.
     */
    void syncNow() {
        SyncService service = Robolectric.buildService(SyncService.class).create().get();
        service.onHandleIntent(new Intent(app, SyncService.class).putExtra("mode", SyncMode.MANUAL_SYNC));
    }

    SyncStatusView statusPage() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The page is filled by messages posted to the main looper; idling runs them before any
        // view is read.
        ShadowLooper.idleMainLooper();
        return activity.findViewById(R.id.syncStatusView);
    }

    static String text(SyncStatusView page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the first ClickableSpan in the view's text, as a tap on the link would. It throws if
     * the text holds no span.
     */
    static void clickLink(SyncStatusView page, int id) {
        TextView view = page.findViewById(id);
        ((Spanned) view.getText()).getSpans(0, view.length(), ClickableSpan.class)[0].onClick(view);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void afterAPassTheResultAndItsTimeShowAndDetailsOpensTheHistory() {
        syncNow();
        SyncStatusView page = statusPage();
        assertEquals("Succeeded (details)", text(page, R.id.lastResult));
        assertEquals(DateUtils.formatDateTime(app, state.endTime, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME),
                text(page, R.id.endTime));
        // The duration wording is singular or plural depending on how long the pass took, so both
        // endings are accepted.
        assertTrue(text(page, R.id.duration).endsWith("seconds") || text(page, R.id.duration).endsWith("second"));

        clickLink(page, R.id.lastResult);
        // The details link moves the fragment pager to page index 1.
        assertEquals(1, ((ViewPager2) activity.findViewById(R.id.fragmentPager)).getCurrentItem());

        // a pass that Drive refuses
        drive.failNext(100, 403, "forbidden");
        syncNow();
        // A new page is built so the failed result is read fresh rather than from the page built
        // before.
        assertEquals("Failed (details)", text(statusPage(), R.id.lastResult));
    }

    @Test
    public void aNewProcessShowsTheLastPass() {
        syncNow();
        // The end time is taken before the reset, and afterwards the page must still show it, so
        // the value must come from saved state.
        long end = state.endTime;
        // Saving the account first lets the fresh process find it again.
        AccountRegistry.accountList.getAccounts().get(0).save();
        FreshProcess.reset();

        SyncStatusView page = statusPage();
        assertEquals("Succeeded (details)", text(page, R.id.lastResult));
        assertEquals(DateUtils.formatDateTime(app, end, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME),
                text(page, R.id.endTime));
    }

    @Test
    public void whileSyncingEachTransferShowsItsProgress() {
        SyncStatusView page = statusPage();
        // No pass runs here; the running flag and start time are set by hand so the page shows the
        // running layout.
        state.setRunning(true);
        state.startTime = System.currentTimeMillis();
        SyncTask upload = new SyncTask(state, true, "/sdcard/Docs/big.bin", 1000);
        // 500 of 1000 bytes gives the bar 500 / 1000 × 100 = 50.
        upload.onProgress(500);
        // Progress reaches the views through the main looper, so it is idled before reading.
        ShadowLooper.idleMainLooper();

        assertEquals("Running", text(page, R.id.lastResult));
        // Only the first row of the progress pane is checked, the one for the single task made
        // here.
        View row = ((android.view.ViewGroup) page.findViewById(R.id.syncProgressPane)).getChildAt(0);
        assertEquals("/sdcard/Docs/big.bin", ((TextView) row.findViewById(R.id.transferText)).getText().toString());
        assertEquals(50, ((ProgressBar) row.findViewById(R.id.transferBar)).getProgress());
    }

    @Test
    public void aBlockedConditionShowsWhyAutosyncWaits() {
        AppSettings.getInstance().prefs.edit().putBoolean("PREF_AUTOSYNC_ENABLED", true).commit();
        // A null active network is the one blocking condition in this test.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        SyncStatusView page = statusPage();
        assertEquals("Waiting: no internet connection", text(page, R.id.nextSyncAt));

        // the battery card asks Android to stop optimising the app
        assertEquals(View.VISIBLE, page.findViewById(R.id.batteryOptimizationMessagePane).getVisibility());
        clickLink(page, R.id.disableBatteryOptimization);
        // The click is expected to start an activity with this settings action rather than change
        // anything in the app.
        assertEquals("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS",
                shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void cancelClearsTheRetryAfterAFailedPass() throws InterruptedException {
        drive.failNext(100, 403, "forbidden");
        // 125000 ms is 2 minutes 5 seconds, which the page rounds to "in 2 minutes".
        AppSettings.getInstance().prefs.edit().putLong("PREF_ERROR_WAIT_BEFORE_RETRY", 125000L).commit();
        // The 403 failure makes this pass fail, which is what puts a retry on the schedule.
        syncNow();
        // the scheduler sets the retry in the background after the pass
        for (int i = 0; i < 200 && state.nextSyncTime <= 0; i++) {
            // Polls for at most 200 × 50 ms = 10 s until the background scheduler has set a retry
            // time.
            Thread.sleep(50);
        }
        SyncStatusView page = statusPage();
        assertEquals("Trying again", text(page, R.id.nextSyncAtLabel));
        assertEquals("in 2 minutes (Cancel)", text(page, R.id.nextSyncAt));

        clickLink(page, R.id.nextSyncAt);
        // Cancel must remove the scheduled alarm, reset the in-memory time to 0 and write 0 to the
        // saved preference.
        assertNull(shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());
        assertEquals(0, state.nextSyncTime);
        // The default of -1 tells a missing key apart from a stored 0.
        assertEquals(0, AppSettings.getInstance().prefs.getLong("PREF_NEXT_SYNC_TIME", -1));
        // After cancelling, the link text must no longer offer Cancel.
        assertTrue(!text(page, R.id.nextSyncAt).contains("Cancel"));
    }

    @Test
    @Config(shadows = MeteredWifi.class)
    public void eachConditionThatHoldsAutosyncBackIsNamed() {
        // The page is built once, and each case below refreshes it through
        // StatusFragment.updateStatus.
        statusPage();
        reason("Autosync is turned off", prefs -> prefs.putBoolean("PREF_AUTOSYNC_ENABLED", false));
        reason("Waiting for the charger", prefs -> prefs.putBoolean("PREF_AUTOSYNC_CHARGING_ONLY", true));
        // A battery level of 29 falls below the minimum of 30 that reason() sets.
        reason("Waiting: battery too low", prefs -> NetworkPolicyTest.battery(29, false));
        // An allowlist naming only "Office" blocks the "Home" Wi-Fi that reason() connects to.
        reason("Waiting: this Wi-Fi is not allowed", prefs -> prefs.putString("PREF_AUTOSYNC_WIFI_ALLOWLIST", "Office"));
        reason("Waiting: this Wi-Fi is metered", prefs -> {
            // Metered Wi-Fi is disallowed, and the shadow then reports the network as metered.
            prefs.putBoolean("PREF_AUTOSYNC_METERED_WIFI", false);
            ((MeteredWifi) Shadow.extract(app.getSystemService(ConnectivityManager.class))).metered = true;
        });
        // With the networks preference removed by reason(), mobile LTE leads to waiting for Wi-Fi.
        reason("Waiting for Wi-Fi", prefs -> NetworkPolicyTest.network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, false));
        reason("Waiting: mobile data is roaming", prefs -> {
            // "any" lets mobile data through, so the roaming flag is the only thing left to block
            // it.
            prefs.putString("PREF_AUTOSYNC_NETWORKS", "any");
            NetworkPolicyTest.network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true);
        });
        reason("Waiting: mobile network too slow", prefs -> {
            // EDGE is used as the slow network, and the slow-2G preference is turned off so that
            // it blocks.
            prefs.putString("PREF_AUTOSYNC_NETWORKS", "any").putBoolean("PREF_AUTOSYNC_SLOW_2G", false);
            NetworkPolicyTest.network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, false);
        });
        // autosync is on but no folder pair is enabled, so no pass is due and no reason is given
        reason("\u2013", prefs -> {
            // Disabling the only folder pair must still make conditionsMet false, while the page
            // shows its no-reason text.
            FolderPair pair = SyncFolderPairRegistry.getFolderPairs().get(0);
            pair.setEnabled(false);
            SyncFolderPairRegistry.saveFolderPair(pair);
        });
    }

    /** From conditions that let autosync run, one change; the status page names what it blocks. */
    void reason(String shown, Consumer<SharedPreferences.Editor> condition) {
        // The lambdas' parameter is named prefs but receives this Editor, so their puts go into
        // the commit below.
        SharedPreferences prefs = AppSettings.getInstance().prefs;
        SharedPreferences.Editor edit = prefs.edit();
        // Every PREF_AUTOSYNC_ key is removed first, so no case inherits settings from the one
        // before.
        for (String key : prefs.getAll().keySet()) {
            if (key.startsWith("PREF_AUTOSYNC_")) edit.remove(key);
        }
        edit.putBoolean("PREF_AUTOSYNC_ENABLED", true).putLong("PREF_AUTOSYNC_BATTERY_MIN", 30).commit();
        // Battery, network and Wi-Fi name are reset to the same passing baseline each time.
        NetworkPolicyTest.battery(80, false);
        NetworkPolicyTest.network(ConnectivityManager.TYPE_WIFI, 0, false);
        NetworkPolicyTest.wifi("Home");
        ((MeteredWifi) Shadow.extract(app.getSystemService(ConnectivityManager.class))).metered = false;
        FolderPair pair = SyncFolderPairRegistry.getFolderPairs().get(0);
        pair.setEnabled(true);
        SyncFolderPairRegistry.saveFolderPair(pair);
        // The baseline must pass, which proves the one change below is what blocks autosync.
        assertTrue(NetworkPolicy.conditionsMet());

        // A new editor is taken because the earlier one has already committed.
        edit = prefs.edit();
        condition.accept(edit);
        edit.commit();
        // Refreshes the existing page in place instead of building a new activity.
        StatusFragment.updateStatus(activity);
        // The expected text doubles as the failure message, naming the case that went wrong.
        assertFalse(shown, NetworkPolicy.conditionsMet());
        assertEquals(shown, text(activity.findViewById(R.id.syncStatusView), R.id.nextSyncAt));
    }

    /** Robolectric counts only mobile data as metered; a metered Wi-Fi is set here. */
    @Implements(ConnectivityManager.class)
    public static class MeteredWifi extends ShadowConnectivityManager {
        /**
         * Set by tests to make the active network count as metered whatever its type.
         */
        boolean metered;

        @Implementation
        protected boolean isActiveNetworkMetered() {
            // OR-ing with the default keeps mobile data metered when the flag is off.
            return metered || super.isActiveNetworkMetered();
        }
    }
}
