/*
 * Toggles the add-account layout according to an account count. The constructor passes four mapped
 * views to the base class, clears their tags, sets bit 2 and requests a rebind. executeBindings
 * then shows the layout only when the inherited accountCount is above one, and leaves every other
 * view as inflated.
 */
package com.cylenex.autosync.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.cylenex.drivesync.R;

import app.core.CollectionUtils;
import app.core.MultiAccountsUpgradeBase;

public final class MultiAccountsUpgradeBinding extends MultiAccountsUpgradeBase {
    /**
     * Slots 2 to 5 are filled by id; the constructor passes slots 5, 2, 3 and 1 to the base class
     * and casts slot 4 to a Button.
     */
    public static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.multiAccountsNeedUpgrade, 2);
        sViewsWithIds.put(R.id.multiAccountsNeedUpgradeMessage, 3);
        sViewsWithIds.put(R.id.upgrade, 4);
        sViewsWithIds.put(R.id.multiAccountsAddAccount, 5);
    }

    public long mDirtyFlags;

    public MultiAccountsUpgradeBinding(View root) {
        this(root, mapBindings(null, root, 6, null, sViewsWithIds));
    }

    private MultiAccountsUpgradeBinding(View root, Object[] bindings) {
        super(root,
                (LinearLayout) bindings[5],
                (LinearLayout) bindings[2],
                (TextView) bindings[3],
                (TextView) bindings[1]);
        Button upgradeButton = (Button) bindings[4];
        this.mDirtyFlags = -1L;
        ((ConstraintLayout) bindings[0]).setTag(null);
        this.addAccountLayout.setTag(null);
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
        // The count is read once per pass: 0 or 1 hides the layout, and 2 or more shows it.
        int accountCount = this.accountCount;
        long bits = dirty & 3L;
        boolean showAddAccount = false;
        if (bits != 0L && accountCount > 1) {
            showAddAccount = true;
        }
        // The view is touched only in a pass with bit 1 or 2 set, so a new accountCount appears
        // only after something marks the binding dirty and requests a rebind, for example
        // invalidateAll.
        if (bits != 0L) {
            CollectionUtils.setVisible(this.addAccountLayout, showAddAccount);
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
