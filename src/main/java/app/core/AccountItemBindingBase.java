/*
 * Holds one account card's views and the item bound to them. A subclass finds each view once and
 * passes it to this constructor. The views stay fixed for the binding's lifetime, and only item
 * changes from one bind to the next.
 */
package app.core;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

/** The views of one account card (layout account_list_item) and the item it shows. */
public abstract class AccountItemBindingBase extends ViewDataBinding {
    public final TextView titleLabel;
    public final TextView providerLabel;
    public final ConstraintLayout cardContent;
    public final Button actionButton;
    public final TextView emailLabel;
    public final ImageView iconLabel;
    public final TextView subtitleLabel;
    public final ImageButton menuButton;
    public final TextView hiddenLabel;
    public final TextView quotaLabel;
    /**
     * This field is not final. It stays null until an item is first bound and is replaced on each
     * later bind.
     */
    public AccountItem item;

    protected AccountItemBindingBase(View root, TextView titleLabel, TextView providerLabel, ConstraintLayout cardContent,
            Button actionButton, TextView emailLabel, TextView loggedOutLabel, ImageView iconLabel, TextView subtitleLabel,
            ImageButton menuButton, TextView hiddenLabel, TextView quotaLabel) {
        // No DataBindingComponent is passed because the bindings use static adapters only. The 0
        // tells ViewDataBinding that no observable local fields are tracked.
        super(null, root, 0);
        this.titleLabel = titleLabel;
        this.providerLabel = providerLabel;
        this.cardContent = cardContent;
        this.actionButton = actionButton;
        this.emailLabel = emailLabel;
        this.iconLabel = iconLabel;
        this.subtitleLabel = subtitleLabel;
        this.menuButton = menuButton;
        this.hiddenLabel = hiddenLabel;
        this.quotaLabel = quotaLabel;
    }
}
