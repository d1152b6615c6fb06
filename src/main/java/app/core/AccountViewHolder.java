package app.core;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cylenex.autosync.databinding.AccountItemBinding;
import com.cylenex.drivesync.R;

/** One card of the account list: the account's binding, its quota view and its menu button. */
public final class AccountViewHolder extends RecyclerView.ViewHolder {
    public final QuotaView quotaView;
    public final View menuButton;
    public final AccountItemBinding binding;

    public AccountViewHolder(View itemView) {
        super(itemView);
        binding = new AccountItemBinding(itemView);
        quotaView = itemView.findViewById(R.id.quota);
        menuButton = itemView.findViewById(R.id.accountMenu);
    }

    /** The row's place in the list now, or -1 once it left. */
    public int currentPosition() {
        // Gives the position in the adapter now, not at bind time. Callers must check for -1
        // (NO_POSITION) before indexing.
        return getBindingAdapterPosition();
    }
}
