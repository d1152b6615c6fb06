/*
 * Shows a single provider row. The constructor maps the title and divider views, sets the
 * full-rebind bit and requests a rebind. executeBindings then reads the public summary field and
 * writes a fixed title and drawable, together with the summary's color, onto the title label.
 */
package com.cylenex.autosync.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.cylenex.drivesync.R;

import app.core.CollectionUtils;
import app.core.TextHelpers;
import app.core.ProviderSummary;

public final class CloudProviderBinding extends ViewDataBinding {
    public static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.divider, 2);
    }

    public ProviderSummary summary;
    /**
     * Bit 2 is set at construction and by invalidateAll; bit 1 is part of the mask 3, but no
     * method in this class sets it.
     */
    public long mDirtyFlags;

    public final View divider;
    public final TextView titleLabel;

    public CloudProviderBinding(View root) {
        super(null, root, 0);
        Object[] bindings = mapBindings(null, root, 3, null, sViewsWithIds);
        this.divider = (View) bindings[2];
        this.titleLabel = (TextView) bindings[1];
        this.mDirtyFlags = -1L;
        ((LinearLayout) bindings[0]).setTag(null);
        this.titleLabel.setTag(null);
        root.setTag(R.id.dataBinding, this);
        synchronized (this) {
            this.mDirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    protected final void executeBindings() {
        long dirty;
        synchronized (this) {
            dirty = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        ProviderSummary summary = this.summary;
        long bits = dirty & 3;
        String title = null;
        int color = 0;
        int iconRes = 0;

        // A null summary gives null text and icon 0, which clears any earlier content; otherwise
        // the title is always the literal "Google Drive", and only the color comes from the
        // summary.
        if (bits != 0L && summary != null) {
            title = "Google Drive";
            color = summary.color;
            iconRes = R.drawable.ic_cloud_google_drive;
        }

        if (bits != 0L) {
            TextHelpers.setText(this.titleLabel, title);
            CollectionUtils.setTextIcon(this.titleLabel, iconRes, color);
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
