/*
 * Covers how paid status is granted and what it changes. Purchases arrive through
 * AppBillingManager and are checked by PurchaseVerifier. The flags pro, noads and ultimate are
 * booleans in default preferences, and a content provider reports the status to a caller that
 * gives a code. setUp clears singletons, removes the verifier key, marks the first start as done,
 * adds one account, empties the recorded ad requests and the interstitial singleton, and sets the
 * app configuration directly in UpdateInfo.instance. Later tests build MainActivity or other
 * screens and check preferences, recorded ad requests, Play's in-app update state, logs or a
 * configuration fetched over local HTTP.
 */
package com.cylenex.autosync.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.cylenex.autosync.FreshProcess;
import com.cylenex.autosync.LaunchScreen;
import com.cylenex.autosync.folderpair.FolderPairEditActivity;
import com.cylenex.autosync.settings.SettingsScreensTest;
import com.cylenex.drivesync.R;
import com.cylenex.autosync.ads.AdCardView;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.material.tabs.TabLayout;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Collections;

import app.core.AccountRegistry;
import app.core.AppBillingManager;
import app.core.AutomationState;
import app.core.DriveAccount;
import app.core.InterstitialAds;
import app.core.PurchaseStore;
import app.core.PurchaseVerifier;
import app.core.SyncState;
import app.core.SyncStateCompanion;
import app.core.UpdateInfo;
import app.core.UpdateInfoProvider;

@RunWith(RobolectricTestRunner.class)
public class PremiumTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        LaunchScreen.addSharedStorage();
        FreshProcess.reset();
        // The key is cleared so that only the signing test runs with one installed, and no test
        // inherits another test's key.
        PurchaseVerifier.publicKey = null;
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // PREF_FIRST_TIME is set to false, as it would be after a completed first start.
        prefs.edit().putBoolean("PREF_FIRST_TIME", false).commit();
        // The account is added after the reset, so it goes into the list the reset made the
        // registry read again.
        AccountRegistry.accountList.getAccounts().add(new DriveAccount("ann-id", "ann@example.com"));
        // The recorded ad requests and the interstitial singleton are static and would otherwise
        // carry over from earlier tests.
        InterstitialAd.requests.clear();
        AdLoader.requests.clear();
        InterstitialAds.sInstance = null;
        // the app configuration: an ad at most every 300 s, version 2.0 offered as a flexible update
        UpdateInfo.instance.secondsBetweenAds = 300;
        UpdateInfo.instance.version = "2.0";
        UpdateInfo.instance.flexibleUpdate = true;
    }

    @Test
    public void upgradeMenuOpensTheUpgradeScreenUnpaid() throws Exception {
        // create alone is enough for the options-menu handler.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.upgrade));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(UpgradeActivity.class.getName(), started.getComponent().getClassName());

        UpgradeActivity screen = (UpgradeActivity) LaunchScreen.start(started);
        // Drains the billing setup result so the status text and buttons reflect it.
        ShadowLooper.idleMainLooper();
        assertEquals("You use the free version.", ((TextView) screen.findViewById(R.id.upgradeStatus)).getText().toString());
        // no Play Store here: Play gives no price, so nothing can be bought and the page says why
        Button buyPro = screen.findViewById(R.id.buyPro);
        assertEquals(View.VISIBLE, buyPro.getVisibility());
        assertFalse(buyPro.isEnabled());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.billingMessage).getVisibility());
        assertFalse(prefs.getBoolean("pro", false));

        // the licence is bought as the same products: its screen is the upgrade page
        main.onOptionsItemSelected(new RoboMenuItem(R.id.license));
        Activity license = LaunchScreen.start(shadowOf(main).getNextStartedActivity());
        assertTrue(license instanceof PurchaseLicenseActivity);
        assertEquals("You use the free version.", ((TextView) license.findViewById(R.id.upgradeStatus)).getText().toString());
    }

    @Test
    public void onlyASignedPlayPurchaseOpensThePremiumOptions() throws Exception {
        // Generates an RSA pair for this test. Its public half is X.509-encoded and Base64 without
        // line breaks, then installed as the key the verifier checks signatures against.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        PurchaseVerifier.publicKey = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
        AppBillingManager billing = AppBillingManager.getInstance();

        FolderPairEditActivity free = Robolectric.buildActivity(FolderPairEditActivity.class).setup().get();
        // A free user does not see the checkbox.
        assertEquals(View.GONE, free.findViewById(R.id.useGlobalCheckbox).getVisibility());

        // a purchase that Play's key did not sign, and a signed one whose order Play did not make
        Purchase unsigned = new Purchase(purchaseJson("GPA.1111-2222"), Base64.encodeToString(new byte[128], Base64.NO_WRAP));
        // This purchase's signature is valid, but its order id lacks the GPA. form that Play
        // gives, and it is expected to be rejected too.
        Purchase foreignOrder = signed(keys.getPrivate(), purchaseJson("XYZ.1111-2222"));
        billing.onPurchasesUpdated(ok(), java.util.Arrays.asList(unsigned, foreignOrder));
        assertFalse(prefs.getBoolean("pro", false));
        // Neither rejected purchase may be stored.
        assertTrue(PurchaseStore.loadAll().isEmpty());

        // One purchase that is both properly signed and has a Play-form order id sets pro and is
        // stored under its productId.
        billing.onPurchasesUpdated(ok(), Collections.singletonList(signed(keys.getPrivate(), purchaseJson("GPA.3333-4444"))));
        assertTrue(prefs.getBoolean("pro", false));
        assertEquals("pro", PurchaseStore.loadAll().get(0).productId());
        FolderPairEditActivity premium = Robolectric.buildActivity(FolderPairEditActivity.class).setup().get();
        assertEquals(View.VISIBLE, premium.findViewById(R.id.useGlobalCheckbox).getVisibility());
    }

    @Test
    public void providerTellsTheUpgradeStatusOnlyForItsCode() {
        // Each added flag raises the reported status: free, then noads, then pro, then ultimate.
        // So a higher flag outranks those already set.
        assertEquals("free", status("1000"));
        prefs.edit().putBoolean("noads", true).commit();
        assertEquals("noads", status("1000"));
        prefs.edit().putBoolean("pro", true).commit();
        assertEquals("pro", status("1000"));
        prefs.edit().putBoolean("ultimate", true).commit();
        assertEquals("ultimate", status("1000"));
        // The same provider queried with code 999 returns an empty cursor, not a status row.
        try (Cursor other = app.getContentResolver().query(Uri.parse("content://com.cylenex.drivesync.upgradestatus/999"), null, null, null, null)) {
            assertEquals(0, other.getCount());
        }
    }

    @Test
    public void aRestoredSettingsFileLeavesAFreeUserFree() {
        Uri uri = Uri.parse("content://documents/premium.backup");
        // A preferences XML file that sets all three paid flags to true.
        byte[] backup = ("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n"
                + "<boolean name=\"pro\" value=\"true\" />\n<boolean name=\"ultimate\" value=\"true\" />\n"
                + "<boolean name=\"noads\" value=\"true\" />\n</map>\n").getBytes(StandardCharsets.UTF_8);
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(backup));
        SettingsScreensTest.pick(SettingsScreensTest.openBackup(), "PREF_RESTORE_SETTINGS", uri);
        // the success dialog may be left with Back: the process goes on
        assertFalse(AutomationState.isUpgraded());
        assertEquals("free", status("1000"));

        // a settings file that holds the flags when the app starts (say, restored with the phone)
        prefs.edit().putBoolean("pro", true).putBoolean("ultimate", true).putBoolean("noads", true).commit();
        FreshProcess.reset();
        app.onCreate();
        assertFalse(AutomationState.isUpgraded());
        assertEquals("free", status("1000"));
    }

    /**
     * Selects tab 1 and then tab 2, and drains the main looper so any ad request those switches
     * post has run.
     */
    private void switchPages() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = main.findViewById(R.id.tabs);
        tabs.getTabAt(1).select();
        tabs.getTabAt(2).select();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void pageSwitchesRequestAnAdForAFreeUserOnly() {
        switchPages();
        assertFalse(InterstitialAd.requests.isEmpty());
        // no consent was gathered, so the ad may not be personalised
        assertEquals("1", InterstitialAd.requests.get(0).networkExtras.get(AdMobAdapter.class).getString("npa"));

        InterstitialAd.requests.clear();
        AdLoader.requests.clear();
        // Both pro and noads must suppress the interstitial. noads is tested on its own after pro
        // is removed.
        prefs.edit().putBoolean("pro", true).commit();
        switchPages();
        assertTrue(InterstitialAd.requests.isEmpty());
        prefs.edit().remove("pro").putBoolean("noads", true).commit();
        switchPages();
        assertTrue(InterstitialAd.requests.isEmpty());
    }

    @Test
    public void theStatusPageAsksANativeAdForAFreeUserOnly() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AdCardView card = main.findViewById(R.id.adCard);
        assertEquals(1, AdLoader.requests.size());
        // Calls the recorded listener directly to deliver a native ad. The anonymous NativeAd only
        // needs a destroy that does nothing.
        AdLoader.requests.get(0).nativeAdListener.onNativeAdLoaded(new NativeAd() {
            @Override
            public void destroy() {
            }
        });
        assertEquals(View.VISIBLE, card.templateView.getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.adPlaceholder).getVisibility());

        AdLoader.requests.clear();
        prefs.edit().putBoolean("noads", true).commit();
        MainActivity noAds = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(AdLoader.requests.isEmpty());
        // With noads, no native ad is requested and the whole card is gone.
        assertEquals(View.GONE, noAds.findViewById(R.id.adCard).getVisibility());
    }

    @Test
    public void anInterstitialIsShownAtMostOncePerInterval() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int[] shown = new int[1];
        InterstitialAds ads = new InterstitialAds(0);
        // ref gets an ad whose show only counts calls. value is set to the current time.
        ads.ref = new InterstitialAd() {
            @Override
            public void show(Activity activity) {
                shown[0]++;
            }
        };
        ads.value = System.currentTimeMillis();
        // ads are shown on the first start after an app update
        SyncApp.previousVersion = SyncApp.currentVersion - 1;
        ads.showAd(activity);
        // The second call falls inside the 300 s interval from setUp, so the count stays at 1.
        ads.showAd(activity);
        assertEquals(1, shown[0]);
        SharedPreferences timing = app.getSharedPreferences("interstitial_ads", 0);
        // Backdating the stored last show by 301,000 ms, one second past the interval, lets the
        // third call show again.
        timing.edit().putLong("last_show_timestamp", System.currentTimeMillis() - 301_000L).commit();
        ads.showAd(activity);
        assertEquals(2, shown[0]);
    }

    @Test
    public void aDeclinedUpdateIsOfferedAgainAfterOneDayThenFiveDaysThenNever() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity main = controller.get();
        FakeAppUpdateManager play = new FakeAppUpdateManager(app);
        // Version code 2 is made available, and the manager is swapped in before start so the
        // start uses it.
        play.setUpdateAvailable(2);
        main.appUpdateManager = play;
        controller.start();
        ShadowLooper.idleMainLooper();
        assertTrue(play.isConfirmationDialogVisible());

        long now = System.currentTimeMillis();
        // Request code 1 cancelled: the test expects the next offer one day (86,400,000 ms) later,
        // within a minute's tolerance.
        main.onActivityResult(1, Activity.RESULT_CANCELED, null);
        long askAgainAfter = prefs.getLong("askAgainAfter", 0L);
        assertTrue(askAgainAfter >= now + 86_400_000L && askAgainAfter < now + 86_400_000L + 60_000L);
        FakeAppUpdateManager later = new FakeAppUpdateManager(app);
        later.setUpdateAvailable(2);
        main.appUpdateManager = later;
        controller.stop().start();
        ShadowLooper.idleMainLooper();
        // Within that day, the update must not be offered again.
        assertFalse(later.isConfirmationDialogVisible());

        main.onActivityResult(1, Activity.RESULT_CANCELED, null);
        askAgainAfter = prefs.getLong("askAgainAfter", 0L);
        // A second decline pushes the next offer to five days (432,000,000 ms) later.
        assertTrue(askAgainAfter >= now + 432_000_000L && askAgainAfter < now + 432_000_000L + 60_000L);
        main.onActivityResult(1, Activity.RESULT_CANCELED, null);
        // A third decline stores -1, which means the update is never offered again.
        assertEquals(-1L, prefs.getLong("askAgainAfter", 0L));
    }

    @Test
    public void theReviewIsAskedForAtMostWeeklyAndOnlyWithoutFailures() {
        // Review prompts are enabled, and storage and notification access are granted so no other
        // prompt comes first.
        UpdateInfo.instance.reviewEnabled = true;
        // nothing else asks for the user's attention first
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode("android:manage_external_storage",
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        // without the Play Store the review library refuses, and no prompt is shown
        assertTrue(logged("Request review flow..."));
        assertTrue(logged("Cannot get ReviewInfo"));

        ShadowLog.clear();
        // A prompt one day ago is inside the week, so no new request is logged.
        controller.get().lastReviewPromptAt = System.currentTimeMillis() - 86_400_000L;
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        assertFalse(logged("Request review flow..."));

        // Eight days ago is past the week, but a saved failure count of 1 still holds the prompt
        // back.
        controller.get().lastReviewPromptAt = System.currentTimeMillis() - 8 * 86_400_000L;
        SyncState state = SyncStateCompanion.getInstance();
        state.failureCount = 1;
        state.save();
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        assertFalse(logged("Request review flow..."));
    }

    /**
     * Matches by prefix against every Robolectric log entry since the last clear.
     */
    private static boolean logged(String start) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.startsWith(start)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theMainScreenFetchesAnOutdatedAppConfiguration() throws Exception {
        String config = "{\"version\":\"3.1\",\"reviewEnabled\":true,\"secondsBetweenAds\":600,"
                + "\"message\":\"Maintenance tonight\",\"revokedUnlockCode\":\"ABC\"}";
        // Port 0 lets the system pick a free port on the loopback address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/config.json", exchange -> {
            byte[] body = config.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            // Points the app at the local server before the screen is created, so creation starts
            // the fetch.
            prefs.edit().putString("PREF_APP_CONFIG_URL", "http://127.0.0.1:" + server.getAddress().getPort() + "/config.json").commit();
            MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
            // The fetch runs off the test thread. The loop waits up to 100 × 100 ms = 10 s for the
            // result to reach PREF_APP_CONFIG, and the assertions that follow fail if it never
            // does.
            for (int i = 0; i < 100 && prefs.getString("PREF_APP_CONFIG", null) == null; i++) {
                Thread.sleep(100);
            }
            UpdateInfo info = UpdateInfoProvider.get();
            assertEquals("3.1", info.getVersion());
            assertTrue(info.isReviewEnabled());
            assertEquals(600L, info.secondsBetweenAds);
            assertEquals("Maintenance tonight", info.getMessage());
            assertEquals("ABC", info.getRevokedUnlockCode());
            // After the fetch, the configuration must no longer count as outdated.
            assertFalse(main.getAppInfo().isConfigOutdated());
        } finally {
            // stop(0) closes the server at once, without waiting for open exchanges.
            server.stop(0);
        }
    }

    /**
     * The provider has to return a row for the code; moveToFirst fails the test if it does not.
     */
    private String status(String code) {
        try (Cursor cursor = app.getContentResolver().query(Uri.parse("content://com.cylenex.drivesync.upgradestatus/" + code), null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            return cursor.getString(cursor.getColumnIndexOrThrow("upgrade_status"));
        }
    }

    /**
     * Builds a purchase JSON for product pro. The token is derived from the order id, so each
     * purchase gets a distinct token.
     */
    private static String purchaseJson(String orderId) {
        return "{\"orderId\":\"" + orderId + "\",\"packageName\":\"com.cylenex.drivesync\",\"productId\":\"pro\","
                + "\"purchaseTime\":1,\"purchaseState\":0,\"purchaseToken\":\"token-" + orderId + "\",\"acknowledged\":true}";
    }

    private static Purchase signed(PrivateKey key, String json) throws Exception {
        // SHA1withRSA is the scheme Google Play uses to sign purchase data.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(key);
        signer.update(json.getBytes());
        return new Purchase(json, Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
    }

    private static BillingResult ok() {
        // Response code 0 is BillingResponseCode.OK.
        return BillingResult.newBuilder().setResponseCode(0).build();
    }
}
