/*
 * Checks the Wi-Fi selector reached from the folder pair editor, which opens it once the pair uses
 * its own options with autosync on and Wi-Fi only. The selector lists an all-networks row followed
 * by known and scanned networks by name. Networks can be ticked or typed in a dialog, and saving
 * returns the chosen names, which the editor stores on its pair. setUp turns on the pro flag the
 * pair's own options need, adds a Drive account and grants fine location. tearDown clears the
 * account list, which is held statically and would otherwise carry over to the next test.
 */
package com.cylenex.autosync.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.cylenex.autosync.FreshProcess;
import com.cylenex.autosync.LaunchScreen;
import com.cylenex.autosync.folderpair.FolderPairEditActivity;
import com.cylenex.autosync.sync.SyncFolderPairRegistry;
import com.cylenex.drivesync.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;

import java.util.Collections;

import app.core.AccountRegistry;
import app.core.DriveAccount;
import app.core.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class WifiSelectorActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        LaunchScreen.addSharedStorage();
        FreshProcess.reset();
        // the pair's own autosync options are a premium feature
        AppSettings.getInstance().prefs.edit().putBoolean("pro", true).commit();
        // The one account in the list while the editor is open.
        AccountRegistry.accountList.getAccounts().add(new DriveAccount("ann-id", "ann@example.com"));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        AccountRegistry.accountList.getAccounts().clear();
    }

    /** The editor's Wi-Fi selector as the user opens it: own options, autosync on, "only on Wi-Fi". */
    private static Intent openSelector(FolderPairEditActivity editor) {
        // The checkbox click moves the pair onto its own options; the Wi-Fi checkbox click starts
        // the selector, which is read back as the next started activity.
        editor.binding.useGlobalCheckbox.performClick();
        editor.binding.autosyncSwitch.setChecked(true);
        editor.binding.wifiCheckbox.performClick();
        return shadowOf(editor).getNextStartedActivity();
    }

    /** Types a network name in the selector's "add" dialog and confirms it. */
    private static void type(WifiSelectorActivity selector, String ssid) {
        selector.findViewById(R.id.addWifi).performClick();
        // Idles the main looper so the dialog is shown before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.inputText)).setText(ssid);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void theEditorsWifiListIsPickedFromKnownScannedAndTypedNetworks() {
        WifiManager wifi = (WifiManager) app.getSystemService(Application.WIFI_SERVICE);
        WifiConfiguration home = new WifiConfiguration();
        // WifiConfiguration keeps the SSID in double quotes; the names the selector returns come
        // without them.
        home.SSID = "\"Home\"";
        wifi.addNetwork(home);

        FolderPairEditActivity editor = Robolectric.buildActivity(FolderPairEditActivity.class,
                new Intent(app, FolderPairEditActivity.class)).setup().get();
        Intent started = openSelector(editor);
        assertEquals(WifiSelectorActivity.class.getName(), started.getComponent().getClassName());

        WifiSelectorActivity selector = Robolectric.buildActivity(WifiSelectorActivity.class, started).setup().get();
        // One scan result, Cafe, is delivered through the scan-results broadcast, and idling the
        // looper lets the selector handle it.
        shadowOf(wifi).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance("Cafe", "00:11:22:33:44:55", "", -50, 2412)));
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = selector.findViewById(R.id.wifiList);
        // "All Wi-Fi networks", then the networks by name
        assertEquals(3, list.getAdapter().getCount());
        // The scanning indicator is hidden once results have arrived.
        assertEquals(View.GONE, selector.findViewById(R.id.scanningProgress).getVisibility());
        // Position 1 is the first network after the all-networks row; the result below shows it is
        // Cafe, which comes before Home by name.
        shadowOf(list).performItemClick(1);

        // Office is in neither list, and typing it adds it to the selection.
        type(selector, "Office");
        selector.findViewById(R.id.save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
        Intent result = shadowOf(selector).getResultIntent();
        // The ticked network comes first, then the typed one.
        assertArrayEquals(new String[]{"Cafe", "Office"}, result.getStringArrayExtra("com.cylenex.selectedWifis"));

        // The editor gets the selector's result as if it had returned, and stores the names on its
        // pair.
        shadowOf(editor).receiveResult(started, Activity.RESULT_OK, result);
        assertEquals(View.VISIBLE, editor.binding.wifiListText.getVisibility());
        assertArrayEquals(new String[]{"Cafe", "Office"}, editor.viewModel.getFolderPair().getAutosyncWifiAllowlist());
    }

    @Test
    public void typingANetworkTheListHoldsTicksIt() {
        WifiManager wifi = (WifiManager) app.getSystemService(Application.WIFI_SERVICE);
        for (String ssid : new String[]{"Cafe", "Home"}) {
            WifiConfiguration known = new WifiConfiguration();
            // Each known SSID is stored in quotes, as in the first test.
            known.SSID = "\"" + ssid + "\"";
            wifi.addNetwork(known);
        }
        FolderPairEditActivity editor = Robolectric.buildActivity(FolderPairEditActivity.class,
                new Intent(app, FolderPairEditActivity.class)).setup().get();
        WifiSelectorActivity selector = Robolectric.buildActivity(WifiSelectorActivity.class, openSelector(editor)).setup().get();
        type(selector, "Cafe");
        // Still 3 rows (all networks, Cafe, Home): typing a name the list already holds adds no
        // row, and the result shows the existing row was ticked.
        assertEquals(3, ((ListView) selector.findViewById(R.id.wifiList)).getAdapter().getCount());
        selector.findViewById(R.id.save).performClick();
        // Only Cafe is selected, once, although it is both known and typed.
        assertArrayEquals(new String[]{"Cafe"}, shadowOf(selector).getResultIntent().getStringArrayExtra("com.cylenex.selectedWifis"));
    }
}
