/*
 * Handles clicks on a row of the account list in one of two ways, fixed at construction by mode:
 * it opens the account at the row's position, or it shows a popup menu for the row. Both paths use
 * the shared view holder, adapter and activity. The popup hands all three to an
 * AccountMenuItemListener built with mode 0.
 */
package app.core;

import android.content.Context;
import android.view.View;

import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.widget.PopupMenu;

import com.cylenex.autosync.settings.AccountListActivity;
import com.cylenex.drivesync.R;

public final class AccountListClickListener implements View.OnClickListener {
    public final int mode;
    public final AccountViewHolder viewHolder;
    public final AccountListAdapter accountAdapter;
    public final AccountListActivity activity;

    public AccountListClickListener(AccountViewHolder viewHolder, AccountListAdapter adapter, AccountListActivity activity, int mode) {
        this.mode = mode;
        this.viewHolder = viewHolder;
        this.accountAdapter = adapter;
        this.activity = activity;
    }

    // Mode 0 opens the clicked account; any other mode shows the item's popup menu.
    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                int position = this.viewHolder.currentPosition();
                // A click whose holder position falls outside the adapter's accounts list, a
                // negative one included, does nothing.
                if (position >= 0 && position < this.accountAdapter.accounts.size()) {
                    AccountListActivity.openAccount(this.activity, (RemoteAccount) this.accountAdapter.accounts.get(position));
                }
                break;
            default:
                Context context = view.getContext();
                PopupMenu popupMenu = new PopupMenu(context, view);
                // The menu is built anew on every click.
                new SupportMenuInflater(context).inflate(R.menu.account_list_item_menu, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new AccountMenuItemListener(this.viewHolder, 0, this.accountAdapter, this.activity));
                popupMenu.show();
                break;
        }
    }
}
