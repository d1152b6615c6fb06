package app.core;

import org.greenrobot.eventbus.EventBus;

/** Background work for the setup page once its account is connected (kind 1). */
public final class AccountTask implements Runnable {
    public final RemoteAccount account;
    public final int kind;

    public AccountTask(RemoteAccount account, int kind) {
        this.account = account;
        this.kind = kind;
    }

    /** Fetches the account info, then saves the account and announces it even when that failed. */
    @Override
    public void run() {
        // A failed fetch is only logged. The account is still saved with the info it had, and the
        // change is still posted.
        try {
            account.fetchAccountInfo();
        } catch (Exception e) {
            Logger.error("Error fetching account info email={}", account.getEmail(), e);
        }
        account.save();
        EventBus.getDefault().post(new AccountsChangedEvent());
    }
}
