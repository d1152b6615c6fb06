/*
 * Checks a first start with no account: the launcher lands on the login screen, and a successful
 * connect there opens the main screen and records the account. startDrive gets the temporary
 * folder, a false flag and the same email that connect later reports. The drive is stopped right
 * after connecting, before the assertions run.
 */
package com.cylenex.autosync.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.cylenex.autosync.AccountScreens;
import com.cylenex.autosync.LaunchScreen;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.core.AccountRegistry;
import stubs.drive.DriveStandIn;

@RunWith(RobolectricTestRunner.class)
public class DriveLoginActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aStartWithoutAccountLogsInAndOpensTheMainScreen() throws Exception {
        DriveStandIn drive = AccountScreens.startDrive(tmp.getRoot(), false, "ann@example.com");
        Activity login = LaunchScreen.launch();
        assertEquals(DriveLoginActivity.class, login.getClass());

        AccountScreens.connect(login, Activity.RESULT_OK, "ann@example.com");
        drive.stop();

        // The intent is taken from the login activity, so the main screen has to be started by
        // that activity.
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("ann@example.com", AccountRegistry.accountList.getAccounts().get(0).getEmail());
    }
}
