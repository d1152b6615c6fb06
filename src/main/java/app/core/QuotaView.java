/*
 * Shows a cloud account's quota panel. The constructor inflates storage_quota into this frame and
 * binds its single child. setAccount then hands fresh view data to that binding.
 */
package app.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.cylenex.autosync.databinding.StorageQuotaBinding;
import com.cylenex.drivesync.R;

/** An account's name, e-mail and storage quota: used, free and total (layout storage_quota). */
public final class QuotaView extends FrameLayout {
    private final StorageQuotaBinding binding;

    public QuotaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.storage_quota, this, true);
        binding = new StorageQuotaBinding(getChildAt(0));
    }

    public void setAccount(RemoteAccount account, boolean hideDivider) {
        binding.viewData = new QuotaViewData(account, this, hideDivider);
        binding.invalidateAll();
        // Binds right away instead of at the next frame, so the account's values are shown as soon
        // as setAccount returns.
        binding.executePendingBindings();
    }
}
