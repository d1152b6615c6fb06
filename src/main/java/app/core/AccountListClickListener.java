package app.core;

import android.content.Context;
import android.view.View;

import com.cylenex.autosync.settings.AccountListActivity;
import com.cylenex.drivesync.R;

/**
 * One listener class for two roles, chosen by mode at construction.
 */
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
                // The position is read at click time and range-checked, since the item may have
                // been removed or not yet bound, which gives -1.
                int position = this.viewHolder.currentPosition();
                if (position >= 0 && position < this.accountAdapter.accounts.size()) {
                    AccountListActivity.openAccount(this.activity, (RemoteAccount) this.accountAdapter.accounts.get(position));
                }
                break;
            default:
                Context context = view.getContext();
                PopupMenuHost popupMenu = new PopupMenuHost(context, view);
                new MenuXmlInflater(context).inflate(R.menu.account_list_item_menu, (MenuModel) popupMenu.menu);
                // The menu listener shares this holder, adapter and activity, using mode 0.
                popupMenu.itemClickListener = new AccountMenuItemListener(this.viewHolder, 0, this.accountAdapter, this.activity);
                PopupHelper menuPopupHelper = (PopupHelper) popupMenu.popupHelper;
                // A second click while the popup is showing does nothing.
                if (!menuPopupHelper.isShowing()) {
                    // Without an anchor the popup cannot be placed, so the error is reported and
                    // nothing is shown.
                    if (menuPopupHelper.anchorView == null) {
                        AppLog.reportError("MenuPopupHelper cannot be used without an anchor");
                    } else {
                        menuPopupHelper.showPopup(0, 0, false, false);
                    }
                }
                break;
        }
    }
}
