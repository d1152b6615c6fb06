/*
 * Binds one account row. The constructor finds the row's views through mapBindings, sets the
 * full-rebind bit and asks for a rebind, and setItem does the same with the item bit.
 * executeBindings takes a copy of the dirty bits under the lock and clears them. It then derives
 * the title, provider name, detail, footer, icon, tint and a formatted quota line from the item's
 * account and writes them into the views. Bits 2 (item) and 4 (full rebind) drive every view
 * update, and bit 4 alone also attaches the card click listener and the menu drawable. Clicks
 * reach onViewClick, which forwards them to the item's activity.
 */
package com.cylenex.autosync.databinding;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.squareup.phrase.Phrase;

import com.cylenex.autosync.settings.AccountListActivity;
import com.cylenex.drivesync.R;

import java.util.Arrays;

import app.core.AccountClickListener;
import app.core.AccountItem;
import app.core.AccountItemBindingBase;
import app.core.AccountList;
import app.core.Analytics;
import app.core.CollectionUtils;
import app.core.NetworkPolicy;
import app.core.TextHelpers;
import app.core.RemoteAccount;
import app.core.ViewClickHandler;
import kotlin.jvm.internal.Intrinsics;

public final class AccountItemBinding extends AccountItemBindingBase implements ViewClickHandler {
    /**
     * Maps the card content view id to slot 11 of the array built by mapBindings; the constructor
     * casts that slot to ConstraintLayout.
     */
    public static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.cardContent, 11);
    }

    /**
     * Created once in the constructor around this binding, and attached to the card content only
     * during a full rebind.
     */
    public final AccountClickListener mboundView111onClickAndroidViewViewOnClickListener;
    /**
     * Pending-change bits, guarded by synchronized(this): 2 means the item changed and 4 means
     * rebind everything; executeBindings adds 8/16 and 32/64 to its local copy only, to record
     * which branch it took.
     */
    public long mDirtyFlags;

    public AccountItemBinding(View root) {
        this(root, mapBindings(null, root, 12, null, sViewsWithIds));
    }

    /**
     * Slot 0 is the root layout and slots 1 to 11 are the row's views; the casts must line up with
     * the order of the base constructor's parameters.
     */
    private AccountItemBinding(View root, Object[] bindings) {
        super(root,
                (TextView) bindings[3],
                (TextView) bindings[4],
                (ConstraintLayout) bindings[11],
                (Button) bindings[10],
                (TextView) bindings[9],
                (TextView) bindings[6],
                (ImageView) bindings[2],
                (TextView) bindings[5],
                (ImageButton) bindings[1],
                (TextView) bindings[7],
                (TextView) bindings[8]);
        this.mDirtyFlags = -1L;
        this.titleLabel.setTag(null);
        this.providerLabel.setTag(null);
        this.cardContent.setTag(null);
        this.actionButton.setTag(null);
        this.emailLabel.setTag(null);
        this.iconLabel.setTag(null);
        ((ConstraintLayout) bindings[0]).setTag(null);
        this.subtitleLabel.setTag(null);
        this.menuButton.setTag(null);
        this.hiddenLabel.setTag(null);
        this.quotaLabel.setTag(null);
        // Registering the binding under the dataBinding tag lets it be found again from the root
        // view.
        root.setTag(R.id.dataBinding, this);
        this.mboundView111onClickAndroidViewViewOnClickListener = new AccountClickListener(this);
        // Replacing the initial all-ones value with bit 4 makes the first pass a full rebind,
        // which also installs the click listener and the menu icon.
        synchronized (this) {
            this.mDirtyFlags = 4;
        }
        requestRebind();
    }

    @Override
    public final void onViewClick(View view) {
        // The item is read once, so a null item makes the click a no-op; otherwise the item's
        // activity must be an AccountListActivity, or the cast throws ClassCastException.
        AccountItem item = this.item;
        if (item != null) {
            ((AccountListActivity) item.activity).onAccountClick(view, (RemoteAccount) item.account);
        }
    }

    @Override
    public final void executeBindings() {
        long dirty;
        // Copying and clearing under the lock means a change that arrives during the pass sets
        // fresh bits and starts another pass instead of being lost.
        synchronized (this) {
            dirty = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        AccountItem item = this.item;
        // Mask 6 covers bit 2 (setItem) and bit 4 (construction or invalidateAll); if neither is
        // set, no text or visibility is touched.
        long bits = dirty & 6;
        int iconRes;
        String providerName;
        int tintColor;
        String quotaText;
        String titleText;
        boolean multipleAccounts;
        String detailText;
        String footerText;
        boolean hasDetail;
        boolean invertedHasQuota;
        boolean footerNotNull;
        boolean quotaNotNull;

        if (bits != 0L) {
            boolean hasQuota;
            if (item != null) {
                titleText = ((RemoteAccount) item.account).title();
                multipleAccounts = AccountList.hasMultipleAccounts();
                detailText = ((RemoteAccount) item.account).detail();
                iconRes = item.iconRes;
                hasQuota = ((RemoteAccount) item.account).hasQuota();
                String googleDriveStr = "Google Drive";
                // providerName is filled only when the account title is something other than the
                // literal "Google Drive"; for a title equal to it, providerName stays null and the
                // provider label gets no text.
                if (!Intrinsics.areEqual(((RemoteAccount) item.account).title(), googleDriveStr)) {
                    providerName = googleDriveStr;
                } else {
                    providerName = null;
                }
                tintColor = item.tintColor;
                footerText = ((RemoteAccount) item.account).footer();

                Context context = (AccountListActivity) item.activity;
                RemoteAccount remoteAccount = (RemoteAccount) item.account;
                // A quota line is built only when the account reports a quota and used or total is
                // nonzero; used 0 with total 0 leaves quotaText null, which hides the quota label.
                if (remoteAccount.hasQuota() && (remoteAccount.quotaUsed() != 0 || remoteAccount.quotaTotal() != 0)) {
                    long used = remoteAccount.quotaUsed();
                    // A negative used value also produces no quota line.
                    if (used >= 0) {
                        long total = remoteAccount.quotaTotal();
                        if (total > 0) {
                            String usedSize = Analytics.formatSize(used);
                            double usedDouble = (double) used;
                            double totalDouble = (double) total;
                            // The percentage is rounded up: used 512 of total 1024 gives
                            // ceil(50.0) = 50, and used 1 of total 3 gives ceil(33.3) = 34, shown
                            // as "<size> (34%)".
                            int percentInt = (int) Math.ceil((usedDouble * 100.0) / totalDouble);
                            String percentString = String.format("%s (%s%%)", Arrays.copyOf(new Object[]{usedSize, percentInt}, 2));
                            Phrase message = Phrase.from(context.getResources(), R.string.label_cloud_quota_used_total);
                            message.put("used_quota", percentString);
                            message.put("total_quota", Analytics.formatSize(total));
                            quotaText = message.format().toString();
                        } else {
                            Phrase message = Phrase.from(context.getResources(), R.string.label_cloud_quota_used);
                            message.put("used_quota", Analytics.formatSize(used));
                            quotaText = message.format().toString();
                        }
                    } else {
                        quotaText = null;
                    }
                } else {
                    quotaText = null;
                }
            } else {
                quotaText = null;
                titleText = null;
                multipleAccounts = false;
                detailText = null;
                iconRes = 0;
                hasQuota = false;
                providerName = null;
                tintColor = 0;
                footerText = null;
            }

            if (bits != 0) {
                // Records which way multipleAccounts went, so the provider label check below can
                // read it from the same dirty value.
                dirty |= multipleAccounts ? 16L : 8L;
            }

            hasDetail = detailText != null;
            invertedHasQuota = !hasQuota;
            footerNotNull = footerText != null;
            quotaNotNull = quotaText != null;

            if ((dirty & 6) != 0) {
                // Bit 64 marks a non-null detail, and only then is the detail compared with the
                // footer.
                dirty |= hasDetail ? 64L : 32L;
            }
        } else {
            quotaText = null;
            titleText = null;
            multipleAccounts = false;
            detailText = null;
            iconRes = 0;
            hasDetail = false;
            invertedHasQuota = false;
            providerName = null;
            tintColor = 0;
            footerText = null;
            footerNotNull = false;
            quotaNotNull = false;
        }

        // The provider label shows only when more than one account exists and a provider name was
        // derived.
        boolean show = (dirty & 16L) != 0 && providerName != null;
        // The detail counts as worth showing only when it differs from the footer; when detail and
        // footer are the same string, it appears once, in the subtitle.
        boolean noShow = (dirty & 64L) != 0 ? !(detailText != null && detailText.equals(footerText)) : false;

        long bits2 = dirty & 6L;
        boolean showDetail;
        if (bits2 != 0) {
            if (!multipleAccounts) {
                show = false;
            }
            showDetail = hasDetail ? noShow : false;
        } else {
            showDetail = false;
            show = false;
        }

        if (bits2 != 0) {
            TextHelpers.setText(this.titleLabel, titleText);
            CollectionUtils.setVisible(this.providerLabel, show);
            TextHelpers.setText(this.providerLabel, providerName);
            // The card content and the action button show only for accounts without a quota.
            CollectionUtils.setVisible(this.cardContent, invertedHasQuota);
            CollectionUtils.setVisible(this.actionButton, invertedHasQuota);
            CollectionUtils.setVisible(this.emailLabel, showDetail);
            TextHelpers.setText(this.emailLabel, detailText);
            CollectionUtils.setIcon(this.iconLabel, iconRes, tintColor);
            CollectionUtils.setVisible(this.subtitleLabel, footerNotNull);
            TextHelpers.setText(this.subtitleLabel, footerText);
            // The hidden label is always blanked and hidden.
            CollectionUtils.setVisible(this.hiddenLabel, false);
            TextHelpers.setText(this.hiddenLabel, null);
            CollectionUtils.setVisible(this.quotaLabel, quotaNotNull);
            TextHelpers.setText(this.quotaLabel, quotaText);

            // Image tinting on this button is applied only from SDK level 21; below that
            // the menu icon keeps its drawable color.
            if (Build.VERSION.SDK_INT >= 21) {
                this.menuButton.setImageTintList(ColorStateList.valueOf(tintColor));
            }
        }

        // Only construction and invalidateAll set bit 4, so setItem on its own never reattaches
        // the listener or reloads the menu drawable.
        if ((dirty & 4L) != 0L) {
            this.cardContent.setOnClickListener(this.mboundView111onClickAndroidViewViewOnClickListener);
            this.menuButton.setImageDrawable(NetworkPolicy.getDrawable(this.menuButton.getContext(), R.drawable.ic_dots_vertical));
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            // True from construction until a pass clears the bits, and true again after setItem or
            // invalidateAll.
            return this.mDirtyFlags != 0;
        }
    }

    /**
     * The item is stored before its bit is set, so the pass that requestRebind schedules sees the
     * new value.
     */
    public final void setItem(AccountItem item) {
        this.item = item;
        synchronized (this) {
            this.mDirtyFlags |= 2;
        }
        requestRebind();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 4;
        }
        requestRebind();
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
