/*
 * Binds a SummaryData to a single title label. setSummary, reached directly or through setVariable
 * with id 8, stores the summary, sets bit 1, announces the property change and requests a rebind.
 * executeBindings then writes the summary's text and passes its color to setTextIcon. The
 * constructor and invalidateAll set bit 2 instead, which refreshes the label from whatever summary
 * is current.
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
import app.core.SummaryData;

public final class SummaryBinding extends ViewDataBinding {
    public static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.divider, 2);
    }

    public SummaryData summary;
    public long mDirtyFlags;

    public final View divider;
    public final TextView titleLabel;

    public SummaryBinding(View root) {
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
    public final void executeBindings() {
        long dirty;
        synchronized (this) {
            dirty = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        SummaryData summary = this.summary;
        long bits = dirty & 3;
        CharSequence text = null;
        int color = 0;

        // A null summary clears the text and passes 0 as the color.
        if (bits != 0L && summary != null) {
            text = summary.getText();
            color = summary.getColor();
        }

        if (bits != 0L) {
            TextHelpers.setText(this.titleLabel, text);
            CollectionUtils.setTextIcon(this.titleLabel, color, 0);
        }
    }

    public final void setSummary(SummaryData summary) {
        this.summary = summary;
        synchronized (this) {
            // ORs in bit 1, so a pending full-rebind bit is kept.
            this.mDirtyFlags |= 1;
        }
        // Announces the change under property id 8, the same id setVariable accepts.
        notifyPropertyChanged(8);
        requestRebind();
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
        // Any other id is rejected with false; for id 8 the value is cast to SummaryData, so a
        // value of another type throws ClassCastException.
        if (variableId != 8)
            return false;
        setSummary((SummaryData) variable);
        return true;
    }

    @Override
    protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
