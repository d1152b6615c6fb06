/*
 * Posted to report that connecting an account timed out or failed, and shows the matching error
 * message in the setup page's views.
 */
package app.core;

import com.cylenex.autosync.setup.SetupConnectAccountFragment;
import com.cylenex.drivesync.R;

/** Tells the setup page that connecting took too long (kind 0) or failed (kind 1). */
public final class SetupFragmentRunnable implements Runnable {
    public final SetupConnectAccountFragment fragment;
    public final int kind;

    public SetupFragmentRunnable(SetupConnectAccountFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void run() {
        // A fragment that is no longer attached has no context, and getString would throw, so the
        // message is then dropped.
        if (fragment.getContext() != null) {
            fragment.views.showFailure(fragment.getString(kind == 0 ? R.string.error_connect_account_timeout : R.string.error_connect_account));
        }
    }
}
