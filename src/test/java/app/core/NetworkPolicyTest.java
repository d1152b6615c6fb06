/*
 * Tests, under Robolectric, the power and network rules that decide whether an automatic pass may
 * sync. setUp turns autosync on, saves one enabled pair, and sets a battery at 80 % not charging
 * and a Wi-Fi connection named Home, so each test changes one condition from a state that passes.
 * Every check goes through allowed(), which asks NetworkPolicy both for the saved pairs and for
 * the one pair and fails if the two answers differ. The static battery, network and wifi helpers
 * push conditions into Robolectric's shadows; battery also calls PowerState.refresh so the new
 * state is read.
 */
package app.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.cylenex.autosync.FreshProcess;
import com.cylenex.autosync.sync.FolderPair;
import com.cylenex.autosync.sync.SyncFolderPairRegistry;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/** The power and network conditions that decide whether an automatic pass syncs a folder pair. */
@RunWith(RobolectricTestRunner.class)
public class NetworkPolicyTest {
    Application app;
    SharedPreferences prefs;
    FolderPair pair;

    @Before
    public void setUp() {
        FreshProcess.reset();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putBoolean("PREF_AUTOSYNC_ENABLED", true).commit();
        DriveAccount account = new DriveAccount("ann-id", "ann@example.com");
        account.save();
        pair = new FolderPair(account);
        pair.setLocalFolder("/sdcard/Pictures");
        pair.setRemoteFolder("/Pictures");
        pair.setEnabled(true);
        // The policy's answers come from the saved pairs, so every change to the pair below is
        // followed by savePair.
        savePair();
        battery(80, false);
        network(ConnectivityManager.TYPE_WIFI, 0, false);
        wifi("Home");
    }

    @Test
    public void networkTypeRoamingAndSlowMobile() {
        assertTrue(allowed());
        // An LTE mobile connection is refused while the network setting is left at its default;
        // "any" then admits it.
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, false);
        assertFalse("Wi-Fi only by default", allowed());
        prefs.edit().putString("PREF_AUTOSYNC_NETWORKS", "any").commit();
        assertTrue(allowed());
        // Roaming is refused even with "any" networks, until PREF_AUTOSYNC_ROAMING_3G is turned
        // on.
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true);
        assertFalse("roaming", allowed());
        prefs.edit().putBoolean("PREF_AUTOSYNC_ROAMING_3G", true).commit();
        assertTrue(allowed());
        // EDGE passes with the slow-2G setting left alone and is refused once
        // PREF_AUTOSYNC_SLOW_2G is false.
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, false);
        assertTrue(allowed());
        prefs.edit().putBoolean("PREF_AUTOSYNC_SLOW_2G", false).commit();
        assertFalse("slow 2G", allowed());
        // With no active network the pass is refused whatever the settings allow.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse("no network", allowed());
    }

    @Test
    public void chargingAndBatteryLevel() {
        // With a minimum of 30, a level of 29 is refused and 30 passes, so the minimum itself
        // counts as enough.
        prefs.edit().putLong("PREF_AUTOSYNC_BATTERY_MIN", 30).commit();
        battery(29, false);
        assertFalse("below the minimum", allowed());
        battery(30, false);
        assertTrue(allowed());
        prefs.edit().putBoolean("PREF_AUTOSYNC_CHARGING_ONLY", true).commit();
        assertFalse("charging only", allowed());
        // Charging at 10 % passes though 10 is under the minimum of 30, so being plugged in lifts
        // the level rule.
        battery(10, true);
        assertTrue(allowed());
        // a battery state without a level can't be judged, and the pass runs
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
        // As in battery(), the refresh follows the broadcast so the policy judges the new,
        // level-less state.
        PowerState.refresh();
        assertTrue(allowed());
    }

    @Test
    public void wifiAllowAndDenyLists() {
        // An allowlist that lacks the current SSID Home refuses the pass; joining Office then
        // passes it.
        prefs.edit().putString("PREF_AUTOSYNC_WIFI_ALLOWLIST", "Office").commit();
        assertFalse("not on the allowlist", allowed());
        wifi("Office");
        assertTrue(allowed());
        // An empty allowlist stops limiting, and the denylist then refuses only the networks it
        // names: Office is refused, Cafe passes.
        prefs.edit().putString("PREF_AUTOSYNC_WIFI_ALLOWLIST", "").putString("PREF_AUTOSYNC_WIFI_DENYLIST", "Office").commit();
        assertFalse("on the denylist", allowed());
        wifi("Cafe");
        assertTrue(allowed());
    }

    @Test
    public void pairSettingsReplaceTheGlobalOnesForUpgradedInstalls() {
        // On LTE with the global setting at Wi-Fi only, the pair's override with network type 1 is
        // ignored until the pro flag is set, after which the pass is allowed.
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, false);
        pair.setOverrideSyncOptions(true);
        pair.setAutosyncNetworkType(1);
        savePair();
        assertFalse("the free version keeps the global Wi-Fi only", allowed());
        prefs.edit().putBoolean("pro", true).commit();
        assertTrue(allowed());
        // A pair with its own autosync off is refused; only the per-pair answer is checked here.
        pair.setAutosyncEnabled(false);
        savePair();
        assertFalse(NetworkPolicy.isAutosyncAllowed(pair));
        pair.setAutosyncEnabled(true);
        savePair();
        // Autosync off globally refuses the pass though the pair still overrides the other
        // options.
        prefs.edit().putBoolean("PREF_AUTOSYNC_ENABLED", false).commit();
        assertFalse("autosync off globally", NetworkPolicy.conditionsMet());
        prefs.edit().putBoolean("PREF_AUTOSYNC_ENABLED", true).commit();
        // the pair's own, empty allowlist replaces the global one
        network(ConnectivityManager.TYPE_WIFI, 0, false);
        // The Wi-Fi is still Home from setUp, so the global list naming Office would refuse it;
        // the pass being allowed shows only the pair's settings count.
        prefs.edit().putString("PREF_AUTOSYNC_WIFI_ALLOWLIST", "Office").commit();
        assertTrue(allowed());
    }

    /** The pass's question for the saved pairs and the per-pair one agree. */
    private boolean allowed() {
        // conditionsMet answers for every saved pair; with one saved pair it must match the
        // per-pair answer, or the test fails right here.
        boolean any = NetworkPolicy.conditionsMet();
        assertTrue(any == NetworkPolicy.isAutosyncAllowed(pair));
        return any;
    }

    private void savePair() {
        // Replaces the whole saved list with this single pair, so edits to the pair take effect
        // only after this call.
        SyncFolderPairRegistry.setFolderPairs(Collections.singletonList(pair));
    }

    public static void battery(int level, boolean charging) {
        Application app = RuntimeEnvironment.getApplication();
        // Level with a scale of 100 reads as a percentage; a plugged value of 0 means running on
        // battery.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, charging ? BatteryManager.BATTERY_PLUGGED_AC : 0));
        PowerState.refresh();
    }

    public static void network(int type, int subtype, boolean roaming) {
        Application app = RuntimeEnvironment.getApplication();
        // A connected network of the given type and subtype becomes the active one; roaming is set
        // on it before it is installed.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true,
                NetworkInfo.State.CONNECTED);
        info.setRoaming(roaming);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    public static void wifi(String ssid) {
        Application app = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        // Only the SSID is set, which is what the allow and deny lists are matched against in
        // these tests.
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }
}
