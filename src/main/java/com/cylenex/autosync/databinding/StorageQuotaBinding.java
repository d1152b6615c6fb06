/*
 * Turns a QuotaViewData's account into used, free and total strings plus a title, detail and
 * footer, and decides for each group of labels whether it shows. The constructor maps thirteen
 * views and the guideline, clears the views' tags, registers itself on the root and requests a
 * first pass; invalidateAll requests another. During a pass, an account without a quota shows the
 * unknown label and hides every amount. A total of zero or below makes free and total read as
 * unlimited. The detail line shows only when it differs from the footer.
 */
package com.cylenex.autosync.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.constraintlayout.widget.Guideline;

import com.cylenex.drivesync.R;

import java.util.Arrays;

import app.core.Analytics;
import app.core.CollectionUtils;
import app.core.TextHelpers;
import app.core.QuotaView;
import app.core.QuotaViewData;
import app.core.RemoteAccount;

/**
 * Generated-style binding that renders one account's storage quota into a fixed set of labels; all
 * UI updates happen in executeBindings() from the snapshot of dirty flags.
 */
public final class StorageQuotaBinding extends ViewDataBinding {
    public static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Only the guideline needs an id lookup; the other views are found by their binding tag,
        // so the slot index here must match the array size passed to mapBindings.
        sViewsWithIds.put(R.id.centerGuide, 13);
    }

    /**
     * Public and assigned directly; a new value is picked up by the next pass, such as the one
     * invalidateAll requests.
     */
    public QuotaViewData viewData;
    public long mDirtyFlags;

    public final View divider;
    public final TextView quotaDetail;
    public final TextView freeCaption;
    public final TextView usedCaption;
    public final TextView quotaTitle;
    public final TextView quotaFree;
    public final TextView quotaTotal;
    public final TextView hiddenLabel;
    public final TextView totalCaption;
    public final TextView unknownLabel;
    public final TextView quotaFooter;
    public final TextView quotaUsed;

    public StorageQuotaBinding(View root) {
        super(null, root, 0);
        Object[] bindings = mapBindings(null, root, 14, null, sViewsWithIds);
        this.unknownLabel = (TextView) bindings[11];
        this.quotaTitle = (TextView) bindings[1];
        // The guideline is only cast, not kept, so the binding holds no reference to it.
        Guideline centerGuide = (Guideline) bindings[13];
        this.divider = (View) bindings[12];
        this.quotaDetail = (TextView) bindings[3];
        this.quotaFooter = (TextView) bindings[2];
        this.hiddenLabel = (TextView) bindings[4];
        this.quotaFree = (TextView) bindings[8];
        this.freeCaption = (TextView) bindings[7];
        this.quotaTotal = (TextView) bindings[10];
        this.totalCaption = (TextView) bindings[9];
        this.quotaUsed = (TextView) bindings[6];
        this.usedCaption = (TextView) bindings[5];
        this.quotaUsed.setTag(null);
        this.usedCaption.setTag(null);
        // Starting at all bits set keeps hasPendingBindings() true until the first pass clears it.
        this.mDirtyFlags = -1L;
        this.unknownLabel.setTag(null);
        this.quotaTitle.setTag(null);
        this.divider.setTag(null);
        this.quotaDetail.setTag(null);
        ((ConstraintLayout) bindings[0]).setTag(null);
        this.quotaFooter.setTag(null);
        this.hiddenLabel.setTag(null);
        this.quotaFree.setTag(null);
        this.freeCaption.setTag(null);
        this.quotaTotal.setTag(null);
        this.totalCaption.setTag(null);
        root.setTag(R.id.dataBinding, this);
        synchronized (this) {
            // Bit 2 is the "rebind everything" flag; together with the data bit 1 it forms the
            // mask 3 that executeBindings() tests.
            this.mDirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    public final void executeBindings() {
        long dirty;
        synchronized (this) {
            dirty = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        QuotaViewData viewData = this.viewData;
        long bits = dirty & 3L;
        String usedText;
        String titleText;
        String freeText;
        String detailText;
        String totalText;
        boolean hasQuota;
        String footerText;
        boolean showDivider;
        boolean hasDetail;
        boolean noQuota;
        boolean hasFooter;

        if (bits != 0L) {
            boolean hideDivider;
            if (viewData != null) {
                RemoteAccount usedAccount = (RemoteAccount) viewData.account;
                // Used text is null without a quota, the bare formatted size when the total is
                // zero or below, and otherwise the size with a rounded-up percent: used 250 of
                // total 1000 gives "<size> (25%)".
                usedText = !usedAccount.hasQuota() ? null
                        : usedAccount.quotaTotal() <= 0L ? Analytics.formatSize(usedAccount.quotaUsed())
                        : String.format("%s (%s%%)",
                        Arrays.copyOf(new Object[]{Analytics.formatSize(usedAccount.quotaUsed()),
                                Integer.valueOf((int) Math.ceil(usedAccount.quotaUsed() * 100.0 / usedAccount.quotaTotal()))},
                                2));
                hideDivider = viewData.hideDivider;
                titleText = ((RemoteAccount) viewData.account).title();
                RemoteAccount freeAccount = (RemoteAccount) viewData.account;
                // Free text formats total minus used and shows 100 minus the rounded-up used
                // percent: used 1 of total 3 gives ceil(33.3) = 34, so "(66%)". A total of zero or
                // below shows the unlimited string from the quota view's context.
                freeText = !freeAccount.hasQuota() ? null
                        : freeAccount.quotaTotal() <= 0L
                        ? ((QuotaView) viewData.quotaView).getContext().getString(R.string.label_storage_unlimited)
                        : String.format("%s (%s%%)",
                        Arrays.copyOf(new Object[]{Analytics.formatSize(freeAccount.quotaTotal() - freeAccount.quotaUsed()),
                                Integer.valueOf(100 - (int) Math.ceil(freeAccount.quotaUsed() * 100.0 / freeAccount.quotaTotal()))},
                                2));
                detailText = ((RemoteAccount) viewData.account).detail();
                RemoteAccount totalAccount = (RemoteAccount) viewData.account;
                // Total text is the formatted total, or the unlimited string when the total is
                // zero or below.
                totalText = !totalAccount.hasQuota() ? null
                        : totalAccount.quotaTotal() <= 0L
                        ? ((QuotaView) viewData.quotaView).getContext().getString(R.string.label_storage_unlimited)
                        : Analytics.formatSize(totalAccount.quotaTotal());
                hasQuota = ((RemoteAccount) viewData.account).hasQuota();
                footerText = ((RemoteAccount) viewData.account).footer();
            } else {
                freeText = null;
                usedText = null;
                hideDivider = false;
                titleText = null;
                detailText = null;
                totalText = null;
                hasQuota = false;
                footerText = null;
            }

            if (bits != 0L) {
                // 40 sets bits 8 and 32, which enable the used and total visibility checks below;
                // 20 sets bits 4 and 16, which this pass never reads.
                dirty |= hasQuota ? 40L : 20L;
            }

            showDivider = !hideDivider;
            hasDetail = detailText != null;
            noQuota = !hasQuota;
            hasFooter = footerText != null;

            if ((dirty & 3L) != 0L) {
                // Bit 0x80 marks a non-null detail and gates the detail-versus-footer comparison;
                // 0x40 is not read afterwards.
                dirty |= hasDetail ? 0x80L : 0x40L;
            }
        } else {
            freeText = null;
            usedText = null;
            showDivider = false;
            titleText = null;
            hasDetail = false;
            detailText = null;
            totalText = null;
            hasQuota = false;
            footerText = null;
            noQuota = false;
            hasFooter = false;
        }

        boolean showUsed = false;
        if ((dirty & 8L) != 0L && viewData != null) {
            RemoteAccount account = (RemoteAccount) viewData.account;
            // The used pair shows only when some space is actually used, so used 0 hides the used
            // value and its caption.
            showUsed = account.hasQuota() && account.quotaUsed() > 0L;
        }
        boolean showTotal = false;
        if ((dirty & 0x20L) != 0L && viewData != null) {
            RemoteAccount account = (RemoteAccount) viewData.account;
            // Any nonzero total shows the free and total pairs. A negative total counts as well,
            // and those pairs then display the unlimited string.
            showTotal = account.hasQuota() && account.quotaTotal() != 0L;
        }
        // A detail equal to the footer is hidden, so the same text does not appear twice.
        boolean detailDiffers = (dirty & 0x80L) != 0L ? !(detailText != null && detailText.equals(footerText)) : false;

        long bits2 = dirty & 3L;
        boolean showDetail;
        if (bits2 != 0L) {
            // Without a quota, both amount groups are hidden whatever the bit checks above
            // decided.
            if (!hasQuota) {
                showUsed = false;
            }
            if (!hasQuota) {
                showTotal = false;
            }
            showDetail = hasDetail ? detailDiffers : false;
        } else {
            showTotal = false;
            showDetail = false;
            showUsed = false;
        }

        if (bits2 != 0L) {
            // The unknown label shows exactly when there is no quota, so it is never visible
            // together with any amount label.
            CollectionUtils.setVisible(this.unknownLabel, noQuota);
            TextHelpers.setText(this.quotaTitle, titleText);
            CollectionUtils.setVisible(this.divider, showDivider);
            CollectionUtils.setVisible(this.quotaDetail, showDetail);
            TextHelpers.setText(this.quotaDetail, detailText);
            CollectionUtils.setVisible(this.quotaFooter, hasFooter);
            TextHelpers.setText(this.quotaFooter, footerText);
            // The hidden label is always cleared and hidden.
            CollectionUtils.setVisible(this.hiddenLabel, false);
            TextHelpers.setText(this.hiddenLabel, null);
            TextHelpers.setText(this.quotaFree, freeText);
            // The free pair follows showTotal, with no check of its own, so free and total always
            // appear together.
            CollectionUtils.setVisible(this.quotaFree, showTotal);
            CollectionUtils.setVisible(this.freeCaption, showTotal);
            TextHelpers.setText(this.quotaTotal, totalText);
            CollectionUtils.setVisible(this.quotaTotal, showTotal);
            CollectionUtils.setVisible(this.totalCaption, showTotal);
            TextHelpers.setText(this.quotaUsed, usedText);
            CollectionUtils.setVisible(this.quotaUsed, showUsed);
            CollectionUtils.setVisible(this.usedCaption, showUsed);
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0;
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 2;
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
