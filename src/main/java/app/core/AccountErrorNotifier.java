/*
 * A Runnable that shows, as a long toast over the account list, the message of the exception that
 * stopped an account's info from being fetched.
 */
package app.core;

import android.widget.Toast;

import com.cylenex.autosync.settings.AccountListActivity;

/** Shows on the account list why fetching an account's info failed (kind 0). */
public final class AccountErrorNotifier implements Runnable {
    public final AccountListActivity activity;
    public final Exception error;
    public final int kind;

    public AccountErrorNotifier(AccountListActivity activity, Exception error, int kind) {
        this.activity = activity;
        this.error = error;
        this.kind = kind;
    }

    @Override
    public void run() {
        // This shows a Toast, so it has to run on a thread with a Looper, normally the UI thread.
        Toast.makeText(activity, error.getMessage(), Toast.LENGTH_LONG).show();
    }
}
