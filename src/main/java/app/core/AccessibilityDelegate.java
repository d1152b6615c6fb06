package app.core;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.recyclerview.widget.RecyclerView;

public class AccessibilityDelegate extends ViewAccessibilityDelegate {
    public final RecyclerView recyclerView;
    public final ItemAccessibilityDelegate itemDelegate;

    /**
     * getItemDelegate runs before the field is assigned, so this class always creates one unless a
     * subclass supplies a delegate.
     */
    public AccessibilityDelegate(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        ViewAccessibilityDelegate delegate = getItemDelegate();
        this.itemDelegate = (delegate == null || !(delegate instanceof ItemAccessibilityDelegate)) ? new ItemAccessibilityDelegate(this) : (ItemAccessibilityDelegate) delegate;
    }

    @Override
    public final void onInitializeAccessibilityEvent(View view, AccessibilityEvent accessibilityEvent) {
        super.onInitializeAccessibilityEvent(view, accessibilityEvent);
        // Only a RecyclerView source gets the layout manager's event data, and only when P() is
        // false.
        if ((view instanceof RecyclerView) && !this.recyclerView.P()) {
            RecyclerView eventView = (RecyclerView) view;
            if (eventView.getLayoutManager() != null) {
                eventView.getLayoutManager().f0(accessibilityEvent);
            }
        }
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View view, NodeInfoWrapper nodeInfo) {
        // Node info comes from the wrapped delegate first; the layout manager then adds its own.
        originalDelegate.onInitializeAccessibilityNodeInfo(view, nodeInfo.info);
        RecyclerView recyclerView = this.recyclerView;
        if (recyclerView.P() || recyclerView.getLayoutManager() == null) {
            return;
        }
        androidx.recyclerview.widget.a layoutManager = recyclerView.getLayoutManager();
        RecyclerView ownerView = layoutManager.d;
        layoutManager.g0(ownerView.f, ownerView.t0, nodeInfo);
    }

    @Override
    public final boolean performAccessibilityAction(View view, int action, Bundle arguments) {
        // The base handler wins; the layout manager only sees actions it did not consume.
        if (super.performAccessibilityAction(view, action, arguments)) {
            return true;
        }
        RecyclerView recyclerView = this.recyclerView;
        if (recyclerView.P() || recyclerView.getLayoutManager() == null) {
            return false;
        }
        return recyclerView.getLayoutManager().u0(action, arguments);
    }

    public ViewAccessibilityDelegate getItemDelegate() {
        return this.itemDelegate;
    }
}
