/*
 * Fills a storage device row. The constructor maps the icon, name, detail and divider views,
 * clears their tags, sets bit 2 and requests a rebind. executeBindings reads the public item field
 * and sets the device name and the volume's detail text, plus an icon chosen from whether the
 * device is internal or its volume is USB. A null item clears both texts and the icon.
 */
package com.cylenex.autosync.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.cylenex.drivesync.R;

import app.core.CollectionUtils;
import app.core.TextHelpers;
import app.core.StorageDevice;
import app.core.StorageDeviceItem;
import app.core.VolumeInfo;

public final class StorageDeviceBinding extends ViewDataBinding {
    public static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.divider, 4);
    }

    /**
     * Assigned directly with no dirty bit, so a new item appears on the next pass, such as the one
     * invalidateAll requests.
     */
    public StorageDeviceItem item;
    public long mDirtyFlags;

    public final View divider;
    public final ImageView icon;
    public final TextView detailLabel;
    public final TextView nameLabel;

    public StorageDeviceBinding(View root) {
        super(null, root, 0);
        Object[] bindings = mapBindings(null, root, 5, null, sViewsWithIds);
        this.divider = (View) bindings[4];
        this.icon = (ImageView) bindings[1];
        this.nameLabel = (TextView) bindings[2];
        this.detailLabel = (TextView) bindings[3];
        this.mDirtyFlags = -1L;
        this.icon.setTag(null);
        ((ConstraintLayout) bindings[0]).setTag(null);
        this.nameLabel.setTag(null);
        this.detailLabel.setTag(null);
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
        StorageDeviceItem item = this.item;
        long bits = dirty & 3;
        String name = null;
        String detail = null;
        int iconRes = 0;

        // The name comes from the device and the detail from its volumeInfo, which is dereferenced
        // without a check and so must be present whenever item is non-null.
        if (bits != 0L && item != null) {
            name = ((StorageDevice) item.device).getName();
            StorageDevice device = (StorageDevice) item.device;
            VolumeInfo vInfo = device.volumeInfo;
            detail = vInfo.detail;

            // Internal storage wins over the USB flag: an internal device gets the device icon
            // even if its volume is marked USB, an external USB volume gets the USB icon, and any
            // other external volume gets the SD card icon.
            if (device.isInternal) {
                iconRes = R.drawable.ic_device;
            } else if (vInfo.isUsb) {
                iconRes = R.drawable.ic_usb;
            } else {
                iconRes = R.drawable.ic_sd_card;
            }
        }

        if (bits != 0L) {
            // Tint 0 is passed for every device.
            CollectionUtils.setIcon(this.icon, iconRes, 0);
            TextHelpers.setText(this.nameLabel, name);
            TextHelpers.setText(this.detailLabel, detail);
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
