package app.core;

import com.cylenex.autosync.settings.ConnectAccountActivity;

/** Shows on the connect screen why fetching the account info failed (kind 5). */
public final class ActivityErrorTask implements Runnable {
    public final int kind;
    public final ConnectAccountActivity activity;
    public final Exception error;

    public ActivityErrorTask(int kind, ConnectAccountActivity activity, Exception error) {
        this.kind = kind;
        this.activity = activity;
        this.error = error;
    }

    @Override
    public void run() {
        // Changes views, so it must run on the main thread. The text is the exception's message
        // unchanged.
        activity.views.showFailure(error.getMessage());
    }
}
