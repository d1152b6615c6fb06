package app.core;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.cylenex.autosync.app.BaseActivity;
import com.cylenex.autosync.setup.SetupConnectAccountFragment;
import com.cylenex.drive.DriveConnection;
import com.cylenex.drivesync.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

/**
 * Connects a Google Drive account for an activity or the setup fragment: the user picks a Google
 * account, the account info is fetched from Drive (asking for consent when Google needs it), and
 * the listener hears how it went.
 */
public final class DriveAuthenticator {
    public final BaseActivity activity;
    public final SetupConnectAccountFragment fragment;
    public final int kind;
    /** The ConnectAccountTask that hears how it went; it gets the account once one was picked. */
    public Closeables listener;
    /**
     * Null until an account is picked. Once it is set, a later result comes from the consent
     * screen, not the picker.
     */
    public DriveConnection connection;

    /** Kind 0 is for the account list, kind 1 for the connect screen (see ConnectAccountTask). */
    public DriveAuthenticator(BaseActivity activity, int kind) {
        this.activity = activity;
        this.fragment = null;
        this.kind = kind;
        // This listener has no account yet, so a failure before any pick can still be reported.
        this.listener = new ConnectAccountTask(null, activity, kind);
    }

    public DriveAuthenticator(SetupConnectAccountFragment fragment) {
        this.activity = null;
        this.fragment = fragment;
        // Kind 2 marks the setup fragment.
        this.kind = 2;
        this.listener = new ConnectAccountTask(fragment, null);
    }

    /** Lets the user pick one of the device's Google accounts (request code 1). */
    public void chooseAccount() {
        // Clearing the connection makes the next result count as the picker's.
        connection = null;
        // Only Google accounts are offered.
        startForResult(AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"}, null, null, null, null), 1);
    }

    /**
     * The result of the account picker, or of the consent screen once an account was picked: an
     * accepted one fetches the account info in the background, anything else fails.
     */
    public void handleActivityResult(Intent data, int resultCode) {
        String email = data != null ? data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME) : null;
        // A cancelled result fails, and so does a picker result with no account name. After
        // consent, a missing name is fine because the connection already has the account.
        if (resultCode != Activity.RESULT_OK || connection == null && email == null) {
            listener.onAccountFailed();
            return;
        }
        // A second account needs the upgrade; logging in again to a listed account doesn't.
        if (connection == null && !AccessGate.isUnlocked() && isFurtherAccount(email)) {
            EventBus.getDefault().post(new AccountErrorEvent(AppContext.context.getString(R.string.message_upgrade_for_multiple_accounts)));
            listener.onAccountFailed();
            return;
        }
        if (connection == null) {
            // The email serves as both account id and fallback name. The account must be connected
            // before its connection is built.
            DriveAccount account = new DriveAccount(email, email);
            account.connect();
            connection = account.getDriveConnection();
            // Replaces the accountless listener with one that carries the new account.
            listener = activity != null ? new ConnectAccountTask(account, activity, kind) : new ConnectAccountTask(fragment, account);
        }
        // TaskDispatcher kind 9 fetches the account info in the background
        new Thread(new TaskDispatcher(this, 9)).start();
    }

    /**
     * True when other accounts are listed and none has this id. An empty list means this is the
     * first account, which is never counted as a further one.
     */
    private static boolean isFurtherAccount(String email) {
        ArrayList<RemoteAccount> accounts = AccountRegistry.accountList.getAccounts();
        for (RemoteAccount account : accounts) {
            if (email.equals(account.getAccountId())) {
                return false;
            }
        }
        return !accounts.isEmpty();
    }

    /** An activity is preferred; a fragment is used only while it is attached. */
    private void startForResult(Intent intent, int requestCode) {
        if (activity != null) {
            activity.startActivityForResult(intent, requestCode);
        } else if (fragment != null && fragment.getContext() != null) {
            fragment.startActivityForResult(intent, requestCode);
        }
    }
}
