/*
 * Holds the bound views of the multi-account upgrade layout for a data-binding class: two layouts,
 * the message and title labels, and a plain, settable account count.
 */
package app.core;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * The views of the multi-account upgrade panel (layout multi_accounts_upgrade) and its one
 * variable, the number of accounts.
 */
public abstract class MultiAccountsUpgradeBase extends ViewDataBinding {
    public final LinearLayout addAccountLayout;
    public final LinearLayout needUpgradeLayout;
    public final TextView needUpgradeMessage;
    public final TextView titleLabel;
    public int accountCount;

    protected MultiAccountsUpgradeBase(View root, LinearLayout addAccountLayout, LinearLayout needUpgradeLayout,
            TextView needUpgradeMessage, TextView titleLabel) {
        // Passes no binding component and a local field count of zero, so the base binding tracks
        // no observable fields for this layout.
        super(null, root, 0);
        this.addAccountLayout = addAccountLayout;
        this.needUpgradeLayout = needUpgradeLayout;
        this.needUpgradeMessage = needUpgradeMessage;
        this.titleLabel = titleLabel;
    }
}
