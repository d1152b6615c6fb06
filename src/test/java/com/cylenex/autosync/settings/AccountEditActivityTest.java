/*
 * Robolectric tests for the screen that edits one saved Drive account, which opens from an intent
 * carrying that account's id. setUp resets process state and saves a single account for ann, so
 * every test edits the first and only stored account. The first test types into the fields, sends
 * a real Wake-on-LAN packet to a loopback socket, saves, and then resets the process to check that
 * the values come back from settings and refill the screen. The other tests check the Wi-Fi
 * allowlist round trip through the selector screen, and that an oversized wait value still lets
 * save finish.
 */
package com.cylenex.autosync.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.cylenex.autosync.AccountScreens;
import com.cylenex.autosync.FreshProcess;
import com.cylenex.autosync.app.WifiSelectorActivity;
import com.cylenex.drivesync.R;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.AccountRegistry;
import app.core.DriveAccount;
import app.core.RemoteAccount;

@RunWith(RobolectricTestRunner.class)
public class AccountEditActivityTest {
    /**
     * Used as the account id everywhere, including as the extra that open() passes to the screen.
     */
    static final String ANN = "ann@example.com";

    @Before
    public void setUp() {
        // State is reset before the save, so each test starts with exactly one stored account.
        AccountScreens.freshProcess();
        new DriveAccount(ANN, ANN).save();
    }

    private static AccountEditActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AccountEditActivity.class).putExtra(AccountEditActivity.EXTRA_ACCOUNT_ID, ANN);
        // setup() runs the activity through create, start and resume, so its views are bound
        // before the test touches them.
        return Robolectric.buildActivity(AccountEditActivity.class, intent).setup().get();
    }

    private static EditText field(AccountEditActivity activity, int id) {
        return activity.findViewById(id);
    }

    @Test
    public void editsAreKeptWithTheAccountAndWakeOnLanReachesTheAddressSet() throws Exception {
        AccountEditActivity activity = open();
        field(activity, R.id.nickname).setText("Work");
        EditText mac = field(activity, R.id.wolMacAddress);
        // typed one key at a time, the address gets its separators, and a separator can be deleted
        mac.setText("a");
        // setText then append acts like typing: "a" then "b" completes a pair, which is
        // upper-cased and followed by a colon, giving "AB:".
        mac.append("b");
        assertEquals("AB:", mac.getText().toString());
        // Deleting only the colon (index 2 to 3) must stick; the formatter does not put it back.
        mac.getText().delete(2, 3);
        assertEquals("AB", mac.getText().toString());
        // Dashes become colons and input past six pairs is cut off, so the trailing "67" is
        // dropped.
        mac.setText("ab-cd-ef-01-23-45-67");
        assertEquals("AB:CD:EF:01:23:45", mac.getText().toString());
        field(activity, R.id.wolBroadcastAddress).setText("127.0.0.1");
        field(activity, R.id.wolWaitAfterPacketSent).setText("30");
        CheckBox smart = activity.findViewById(R.id.smartChangeDetection);
        assertTrue(smart.isChecked());
        // Smart change detection starts on, and this click turns it off; the reload below checks
        // that it stays off.
        smart.performClick();

        try (DatagramSocket lan = new DatagramSocket(9, InetAddress.getByName("127.0.0.1"))) {
            lan.setSoTimeout(10000);
            activity.findViewById(R.id.testWakeOnLan).performClick();
            DatagramPacket packet = new DatagramPacket(new byte[200], 200);
            lan.receive(packet);
            // A magic packet is six 0xff bytes followed by the MAC sixteen times: 6 + 16 × 6 = 102
            // bytes. Byte 5 is the last 0xff, and bytes 96 to 101 hold the final copy of
            // AB:CD:EF:01:23:45.
            assertEquals(102, packet.getLength());
            assertEquals((byte) 0xff, packet.getData()[5]);
            assertArrayEquals(new byte[]{(byte) 0xab, (byte) 0xcd, (byte) 0xef, 0x01, 0x23, 0x45},
                    Arrays.copyOfRange(packet.getData(), 96, 102));
        }

        activity.findViewById(R.id.save).performClick();
        // The activity finishes only after a save that did not fail.
        assertTrue(activity.isFinishing());

        // a new process reads the edits back from the settings
        FreshProcess.reset();
        RemoteAccount account = AccountRegistry.accountList.getAccounts().get(0);
        assertEquals("Work", account.getDisplayName());
        assertEquals("AB:CD:EF:01:23:45", account.getWolMacAddress());
        assertEquals("127.0.0.1", account.getWolBroadcastAddress());
        // The typed text "30" is read back as the int 30.
        assertEquals(30, account.getWolWaitAfterPacketSent());
        assertFalse(account.isSmartChangeDetection());
        // Reopening must load the stored nickname and checkbox state back into the fields.
        AccountEditActivity again = open();
        assertEquals("Work", field(again, R.id.nickname).getText().toString());
        assertFalse(((CheckBox) again.findViewById(R.id.smartChangeDetection)).isChecked());
    }

    @Test
    public void theWifiAllowlistIsPickedInTheSelectorAndSaved() {
        AccountEditActivity activity = open();
        field(activity, R.id.nickname).setText("Work");
        activity.findViewById(R.id.wifiAllowlist).performClick();
        // The button starts WifiSelectorActivity for a result, and the test answers it directly
        // with one network.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(WifiSelectorActivity.class.getName(), picker.getComponent().getClassName());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("com.cylenex.selectedWifis", new String[]{"Home"}));
        // The nickname typed before the picker survives the result, so handling the result does
        // not refill the fields from the stored account.
        assertEquals("Work", field(activity, R.id.nickname).getText().toString());
        activity.findViewById(R.id.save).performClick();
        assertArrayEquals(new String[]{"Home"}, AccountRegistry.accountList.getAccounts().get(0).getWifiAllowlist());
    }

    @Test
    public void anOverlongWakeOnLanWaitDoesNotCrashSave() {
        AccountEditActivity activity = open();
        // 99999999999 is larger than Integer.MAX_VALUE (2147483647), so parsing it as an int
        // throws; save must still finish.
        field(activity, R.id.wolWaitAfterPacketSent).setText("99999999999");
        activity.findViewById(R.id.save).performClick();
        assertTrue(activity.isFinishing());
    }
}
