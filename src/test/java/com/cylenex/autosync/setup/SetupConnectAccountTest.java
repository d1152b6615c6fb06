/*
 * Drives a first launch end to end against a DriveStandIn instance that serves a file for the test
 * account. It checks four things: the launcher opens SetupActivity, and connecting the account
 * starts MainActivity. The first-time flag is cleared, and the registered account carries the
 * email and storage figures. A second launch then skips setup and opens MainActivity directly.
 */
package com.cylenex.autosync.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.cylenex.autosync.AccountScreens;
import com.cylenex.autosync.LaunchScreen;
import com.cylenex.autosync.app.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.core.AccountRegistry;
import app.core.AppSettings;
import app.core.RemoteAccount;
import stubs.drive.DriveStandIn;

@RunWith(RobolectricTestRunner.class)
public class SetupConnectAccountTest {
    static final String EMAIL = "ann@example.com";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    DriveStandIn drive;

    @Before
    public void setUp() {
        // Each test gets its own DriveStandIn rooted in the rule's temporary folder.
        drive = AccountScreens.startDrive(tmp.getRoot(), true, EMAIL);
    }

    @After
    public void tearDown() {
        // Stopping the instance after each test lets the next test start a fresh one.
        drive.stop();
    }

    @Test
    public void firstStartConnectsTheAccountAndReachesTheMainScreen() throws Exception {
        // One 1000-byte file gives the used-space figure checked further down.
        drive.putFile(EMAIL, null, "a.txt", new byte[1000]);
        Activity setup = LaunchScreen.launch();
        assertEquals(SetupActivity.class, setup.getClass());

        // Simulates the account picker returning RESULT_OK for EMAIL to the setup activity.
        AccountScreens.connect(setup, Activity.RESULT_OK, EMAIL);

        assertEquals(MainActivity.class.getName(), shadowOf(setup).getNextStartedActivity().getComponent().getClassName());
        // The default true means the check fails both when the flag is still true and when it was
        // never written.
        assertFalse(AppSettings.getInstance().prefs.getBoolean("PREF_FIRST_TIME", true));
        RemoteAccount account = AccountRegistry.accountList.getAccounts().get(0);
        assertEquals(EMAIL, account.getEmail());
        assertEquals(1000, account.getUsedSpace());
        // 15L << 30 is 15 × 2^30 bytes, that is 15 GiB.
        assertEquals(15L << 30, account.getTotalSpace());
        // the next start goes straight to the main screen
        assertEquals(MainActivity.class, LaunchScreen.launch().getClass());
    }
}
