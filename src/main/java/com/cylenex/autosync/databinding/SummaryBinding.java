package com.cylenex.autosync.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylenex.drivesync.R;

import app.core.CollectionUtils;
import app.core.PathEquality;
import app.core.SummaryData;
import app.core.gg4;

/**
 * Binding for a summary row that shows the summary text with a colored icon.
 */
public final class SummaryBinding extends gg4 {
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
        Object[] bindings = gg4.v(root, 3, sViewsWithIds);
        this.divider = (View) bindings[2];
        this.titleLabel = (TextView) bindings[1];
        this.mDirtyFlags = -1L;
        ((LinearLayout) bindings[0]).setTag(null);
        this.titleLabel.setTag(null);
        root.setTag(R.id.dataBinding, this);
        synchronized (this) {
            this.mDirtyFlags = 2;
        }
        w();
    }

    @Override
    public final void c() {
        long dirty;
        synchronized (this) {
            dirty = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        SummaryData summary = this.summary;
        long bits = dirty & 3;
        CharSequence text = null;
        int color = 0;

        if (bits != 0L && summary != null) {
            text = summary.getText();
            color = summary.getColor();
        }

        if (bits != 0L) {
            PathEquality.setText(this.titleLabel, text);
            // Here the color is passed in the icon position and zero as the tint, unlike the
            // provider row.
            CollectionUtils.setTextIcon(this.titleLabel, color, 0);
        }
    }

    /**
     * Marks the data bit, notifies observers of property 8, then schedules a rebind; the field is
     * assigned before the flag so the next pass reads the new value.
     */
    public final void setSummary(SummaryData summary) {
        this.summary = summary;
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(8);
        w();
    }

    @Override
    public final boolean k() {
        synchronized (this) {
            return this.mDirtyFlags != 0;
        }
    }
}
