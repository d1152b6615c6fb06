/*
 * Handles the account card's popup menu. It resolves the card's current position when an item is
 * clicked, so it acts on the account the card shows then. It returns true only for the three items
 * it handles.
 */
package app.core;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.cylenex.autosync.settings.AccountListActivity;
import com.cylenex.drivesync.R;

import org.greenrobot.eventbus.EventBus;

/** The account row's menu: edit opens the account, refresh fetches its info again, disconnect removes it from the list and the saved accounts. */
public final class AccountMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    public final AccountViewHolder viewHolder;
    public final int mode;
    public final AccountListAdapter adapter;
    public final AccountListActivity activity;

    public AccountMenuItemListener(AccountViewHolder viewHolder, int mode, AccountListAdapter adapter, AccountListActivity activity) {
        this.viewHolder = viewHolder;
        this.mode = mode;
        this.adapter = adapter;
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The position is read now, not when the menu was built. It is -1 once the row has left
        // the list and may be stale after removals, so both cases count as not handled.
        int position = viewHolder.currentPosition();
        if (position < 0 || position >= adapter.accounts.size()) {
            return false;
        }
        RemoteAccount account = (RemoteAccount) adapter.accounts.get(position);
        if (item.getItemId() == R.id.accountEdit) {
            AccountListActivity.openAccount(activity, account);
            return true;
        }
        if (item.getItemId() == R.id.accountRefresh) {
            // The list shows the new info once AccountInfoFetchedEvent arrives.
            new Thread(new MultiTaskHandler(account, account.getAccountId())).start();
            return true;
        }
        if (item.getItemId() == R.id.accountDisconnect) {
            // Order matters here. The account is disconnected and removed first, then dropped from
            // the adapter's list. notifyItemRemoved animates that one row away and shifts the
            // later ones, and the event then tells other screens.
            account.disconnect();
            account.remove();
            adapter.accounts.remove(position);
            adapter.notifyItemRemoved(position);
            EventBus.getDefault().post(new AccountsChangedEvent());
            return true;
        }
        return false;
    }
}
