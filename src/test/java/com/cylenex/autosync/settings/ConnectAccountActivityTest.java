package com.cylenex.autosync.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.cylenex.autosync.AccountScreens;
import com.cylenex.drivesync.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.core.AccountRegistry;
import app.core.DriveAccount;
import stubs.drive.DriveStandIn;

@RunWith(RobolectricTestRunner.class)
public class ConnectAccountActivityTest {
    static final String ANN = "ann@example.com";
    static final String BOB = "bob@example.com";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    DriveStandIn drive;

    @Before
    public void setUp() {
        drive = AccountScreens.startDrive(tmp.getRoot(), false, ANN, BOB);
        new DriveAccount(ANN, ANN).save();
    }

    @After
    public void tearDown() {
        drive.stop();
    }

    private static ConnectAccountActivity connect(int resultCode, String email) throws InterruptedException {
        ConnectAccountActivity activity = Robolectric.buildActivity(ConnectAccountActivity.class).setup().get();
        AccountScreens.connect(activity, resultCode, email);
        return activity;
    }

    private static String error(Activity activity) {
        assertTrue(activity.findViewById(R.id.connect).isEnabled());
        return ((TextView) activity.findViewById(R.id.connectError)).getText().toString();
    }

    @Test
    public void connectsAFurtherAccount() throws Exception {
        ConnectAccountActivity activity = connect(Activity.RESULT_OK, BOB);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(2, AccountRegistry.accountList.getAccounts().size());
        assertEquals(BOB, AccountRegistry.accountList.getAccounts().get(1).getEmail());
    }

    @Test
    public void aFailedConnectSaysWhyAndSavesNothing() throws Exception {
        String failed = "Could not connect the account. Please try again.";
        // the picker was left without an account
        assertEquals(failed, error(connect(Activity.RESULT_CANCELED, null)));
        // an account the phone doesn't hold gets no token
        assertEquals(failed, error(connect(Activity.RESULT_OK, "eve@example.com")));
        // Drive refuses an account whose access was revoked
        drive.revoke(BOB);
        assertEquals("Invalid Credentials (401)", error(connect(Activity.RESULT_OK, BOB)));
        assertEquals(1, AccountRegistry.accountList.getAccounts().size());
    }
}
