/*
 * Robolectric tests for connecting Drive accounts and for the account list screen. setUp starts a
 * drive through AccountScreens.startDrive that knows ann and bob, saves ann as the one stored
 * account, and sets the "pro" flag; tearDown stops the drive. connect() builds the connect screen
 * and lets AccountScreens.connect answer its account picker with a result code and an email. The
 * list tests measure and lay out the RecyclerView by hand, act on rows through clicks and the row
 * menu, and wait for a background quota fetch before reading the rows again.
 */
package com.cylenex.autosync.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cylenex.autosync.AccountScreens;
import com.cylenex.drivesync.R;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import app.core.AccountRegistry;
import app.core.DriveAccount;
import app.core.AppSettings;
import stubs.drive.DriveStandIn;

@RunWith(RobolectricTestRunner.class)
public class ConnectAccountActivityTest {
    static final String ANN = "ann@example.com";
    static final String BOB = "bob@example.com";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Created in setUp and stopped in tearDown. Tests put files on it and revoke accounts through
     * it to shape what the screens show.
     */
    DriveStandIn drive;

    @Before
    public void setUp() {
        drive = AccountScreens.startDrive(tmp.getRoot(), false, ANN, BOB);
        new DriveAccount(ANN, ANN).save();
        // a second account needs the upgrade
        AppSettings.getInstance().prefs.edit().putBoolean("pro", true).commit();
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
        // Each failure path must leave the connect button enabled so the user can retry; error()
        // checks this before it returns the message.
        assertTrue(activity.findViewById(R.id.connect).isEnabled());
        return ((TextView) activity.findViewById(R.id.connectError)).getText().toString();
    }

    @Test
    public void connectsAFurtherAccount() throws Exception {
        // Bob is added after ann from setUp, so he is at index 1.
        ConnectAccountActivity activity = connect(Activity.RESULT_OK, BOB);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(2, AccountRegistry.accountList.getAccounts().size());
        assertEquals(BOB, AccountRegistry.accountList.getAccounts().get(1).getEmail());
    }

    @Test
    public void aFailedConnectSaysWhyAndSavesNothing() throws Exception {
        // A cancelled picker and an account with no token share this generic text. A refusal from
        // Drive instead shows Drive's own message.
        String failed = "Could not connect the account. Please try again.";
        // the picker was left without an account
        assertEquals(failed, error(connect(Activity.RESULT_CANCELED, null)));
        // an account the phone doesn't hold gets no token
        assertEquals(failed, error(connect(Activity.RESULT_OK, "eve@example.com")));
        // Drive refuses an account whose access was revoked
        drive.revoke(BOB);
        // The revoked case shows Drive's error text and status code instead of the generic
        // message.
        assertEquals("Invalid Credentials (401)", error(connect(Activity.RESULT_OK, BOB)));
        // None of the three failed attempts stored an account; only ann remains.
        assertEquals(1, AccountRegistry.accountList.getAccounts().size());
    }

    @Test
    public void aSecondAccountNeedsTheUpgrade() throws Exception {
        // Clearing "pro" here overrides setUp, so connecting bob as a second account is refused
        // with the upgrade text.
        AppSettings.getInstance().prefs.edit().putBoolean("pro", false).commit();
        assertEquals("Upgrade to sync with more than one account.", error(connect(Activity.RESULT_OK, BOB)));
        assertEquals(1, AccountRegistry.accountList.getAccounts().size());
        // logging in again to the listed account is no second account
        assertTrue(connect(Activity.RESULT_OK, ANN).isFinishing());
    }

    @Test
    public void theRowMenuRefreshesTheAccountInfo() throws Exception {
        // These 2048 bytes are what the refreshed used figure reports. awaitFetchedInfo waits
        // until used space is no longer 0.
        drive.putFile(ANN, null, "notes.bin", new byte[2048]);
        // connected, but its info not fetched yet
        AccountRegistry.accountList.getAccounts().get(0).connect();
        AccountListActivity list = Robolectric.buildActivity(AccountListActivity.class).setup().visible().get();
        RecyclerView rows = list.findViewById(R.id.accountList);
        // A RecyclerView has no child rows until it is measured and laid out. The 480 × 1600 box
        // leaves room for the rows, so getChildAt can return them.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 1600);
        View ann = rows.getChildAt(0);
        assertEquals(View.GONE, text(ann, R.id.quotaUsed).getVisibility());
        clickMenuItem(ann, "Refresh");
        awaitFetchedInfo(rows);
        // 2048 bytes shown in decimal units: 2048 / 1000 = 2.048, rounded to 2.05 kB. The row is
        // looked up again because the list rebinds its rows.
        assertEquals("2.05 kB (1%)", text(rows.getChildAt(0), R.id.quotaUsed).getText().toString());
    }

    @Test
    public void aLoggedOutAccountsCardLogsInAgain() throws Exception {
        AppSettings.getInstance().prefs.edit().putBoolean("pro", false).commit();
        drive.putFile(ANN, null, "notes.bin", new byte[2048]);
        AccountListActivity list = Robolectric.buildActivity(AccountListActivity.class).setup().visible().get();
        // without the upgrade the panel offers it instead of a further account
        assertEquals(View.VISIBLE, list.findViewById(R.id.multiAccountsNeedUpgrade).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.multiAccountsAddAccount).getVisibility());
        RecyclerView rows = list.findViewById(R.id.accountList);
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 1600);
        // A visible cardContent marks ann's row as logged out, and clicking it starts the account
        // picker.
        View card = rows.getChildAt(0).findViewById(R.id.cardContent);
        assertEquals(View.VISIBLE, card.getVisibility());

        card.performClick();
        ShadowActivity.IntentForResult picker = shadowOf(list).getNextStartedActivityForResult();
        // The picker answer names ann, who is already listed, so she is logged in again instead of
        // added; the count stays at 1.
        shadowOf(list).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, ANN));
        awaitFetchedInfo(rows);
        assertTrue(AccountRegistry.accountList.getAccounts().get(0).isConnected());
        assertEquals(1, AccountRegistry.accountList.getAccounts().size());
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.cardContent).getVisibility());
        // The quota line joins the used text and the total: "2.05 kB (1%)" + " used of " + "16.11
        // GB".
        assertEquals("2.05 kB (1%) used of 16.11 GB", text(rows.getChildAt(0), R.id.accountQuota).getText().toString());
    }

    /** Waits until the first account's info was fetched in the background, then lays the list out again. */
    private static void awaitFetchedInfo(RecyclerView rows) throws InterruptedException {
        // Polls up to 200 times, 50 ms apart, about 10 s in all. If used space is still 0 after
        // that, it carries on and the caller's assertion fails.
        for (int i = 0; i < 200 && AccountRegistry.accountList.getAccounts().get(0).getUsedSpace() == 0; i++) {
            Thread.sleep(50);
        }
        // the list rebinds its rows on the next frame
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 1600);
        // A second idle runs whatever the new layout pass posted to the main looper.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    private static void clickMenuItem(View row, String title) {
        // The menu button shows a PopupWindow, and idling lets it appear before the latest popup's
        // ListView is read.
        row.findViewById(R.id.accountMenu).performClick();
        ShadowLooper.idleMainLooper();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView menu = (ListView) popup.getContentView();
        // Items are matched by their title text. Every match is clicked, and a title that matches
        // nothing clicks nothing without failing here.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (title.equals(menu.getAdapter().getItem(i).toString())) {
                menu.performItemClick(null, i, 0);
            }
        }
        // Idles so work posted by the item's handler finishes before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    private static TextView text(View row, int id) {
        return row.findViewById(id);
    }

    @Test
    public void listsTheQuotasOpensAnAccountAndDisconnectsOne() throws Exception {
        // 3072 bytes show as 3072 / 1000 = 3.072, rounded to 3.07 kB.
        drive.putFile(BOB, null, "notes.bin", new byte[3072]);
        ConnectAccountActivity connect = Robolectric.buildActivity(ConnectAccountActivity.class).setup().get();
        // Bob's row shows his quota with no wait, so the connect flow has already stored his info.
        AccountScreens.connect(connect, Activity.RESULT_OK, BOB);

        AccountListActivity list = Robolectric.buildActivity(AccountListActivity.class).setup().visible().get();
        RecyclerView rows = list.findViewById(R.id.accountList);
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 1600);
        // Rows follow the stored order: ann, saved in setUp, comes first, then bob.
        View ann = rows.getChildAt(0);
        View bob = rows.getChildAt(1);
        // an account never connected has no quota to show
        assertEquals(ANN, text(ann, R.id.quotaTitle).getText().toString());
        assertEquals(View.GONE, text(ann, R.id.quotaUsed).getVisibility());
        assertEquals(View.VISIBLE, text(ann, R.id.quotaFooter).getVisibility());
        // the connected one shows what Drive's about said
        assertEquals(BOB, text(bob, R.id.quotaTitle).getText().toString());
        assertEquals(View.GONE, text(bob, R.id.quotaFooter).getVisibility());
        assertEquals("3.07 kB (1%)", text(bob, R.id.quotaUsed).getText().toString());
        assertEquals("16.11 GB", text(bob, R.id.quotaTotal).getText().toString());
        assertEquals("3.07 kB (1%) used of 16.11 GB", text(bob, R.id.accountQuota).getText().toString());
        // The hidden cardContent marks bob as connected, unlike the logged-out case in
        // aLoggedOutAccountsCardLogsInAgain.
        assertEquals(View.GONE, bob.findViewById(R.id.cardContent).getVisibility());
        // upgraded: a further account can be added
        assertEquals(View.GONE, list.findViewById(R.id.multiAccountsNeedUpgrade).getVisibility());
        // With "pro" set, the add button starts ConnectAccountActivity.
        list.findViewById(R.id.addAccount).performClick();
        assertEquals(ConnectAccountActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        // Clicking a row opens the edit screen with that row's account id as the extra.
        bob.performClick();
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(AccountEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(BOB, edit.getStringExtra(AccountEditActivity.EXTRA_ACCOUNT_ID));

        // the row's menu disconnects Ann: she leaves the list and the saved accounts
        clickMenuItem(ann, "Disconnect");
        // Disconnecting removes ann from the adapter and the registry, and the stored
        // "PREF_ACCOUNTS" string no longer contains her email.
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals(1, AccountRegistry.accountList.getAccounts().size());
        assertEquals(BOB, AccountRegistry.accountList.getAccounts().get(0).getEmail());
        assertFalse(AppSettings.getInstance().prefs.getString("PREF_ACCOUNTS", "").contains(ANN));
    }
}
