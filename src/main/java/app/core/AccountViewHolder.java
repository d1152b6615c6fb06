package app.core;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cylenex.drivesync.R;

/** One row of the account list: the account's quota view and its menu button. */
public final class AccountViewHolder extends RecyclerView.ViewHolder {
    public final QuotaView quotaView;
    public final View menuButton;

    public AccountViewHolder(View itemView) {
        super(itemView);
        quotaView = itemView.findViewById(R.id.quota);
        menuButton = itemView.findViewById(R.id.accountMenu);
    }

    /** The row's place in the list now, or -1 once it left. */
    public int currentPosition() {
        return getBindingAdapterPosition();
    }
}
