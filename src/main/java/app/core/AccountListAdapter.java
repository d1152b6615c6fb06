/*
 * Feeds the account list's RecyclerView. Each holder gets its click listeners once, when it is
 * created: mode 0 for a tap on the card and mode 1 for its menu button. Each bind then puts a
 * fresh AccountItem on the holder's binding and hands the account to the quota view.
 */
package app.core;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cylenex.autosync.settings.AccountListActivity;
import com.cylenex.drivesync.R;

import java.util.List;

/**
 * The cards of the account list: a tap opens the account, the menu button shows its menu, and a
 * logged-out account's card logs in again.
 */
public final class AccountListAdapter extends RecyclerView.Adapter<AccountViewHolder> {
    public final AccountListActivity activity;
    public final List accounts;

    public AccountListAdapter(AccountListActivity activity, List accounts) {
        this.activity = activity;
        this.accounts = accounts;
    }

    @Override
    public AccountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the card itself. Attaching it here
        // as well would fail.
        AccountViewHolder holder = new AccountViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.account_list_item, parent, false));
        holder.itemView.setOnClickListener(new AccountListClickListener(holder, this, activity, 0));
        holder.menuButton.setOnClickListener(new AccountListClickListener(holder, this, activity, 1));
        return holder;
    }

    @Override
    public void onBindViewHolder(AccountViewHolder holder, int position) {
        // Every card gets the Google Drive icon and the opaque ARGB colour 0xFF1A73E8, whatever
        // its account.
        holder.binding.setItem(new AccountItem(activity, accounts.get(position), R.drawable.ic_cloud_google_drive, 0xFF1A73E8));
        // Applies the new item at once rather than on the next frame, so a recycled card does not
        // briefly show the previous account.
        holder.binding.executePendingBindings();
        // Every list entry must be a RemoteAccount, or this cast throws. The flag is true only for
        // the last row: with 3 accounts, only position 2.
        holder.quotaView.setAccount((RemoteAccount) accounts.get(position), position == accounts.size() - 1);
    }

    @Override
    public int getItemCount() {
        return accounts.size();
    }
}
