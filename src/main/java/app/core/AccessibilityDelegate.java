/*
 * Routes RecyclerView accessibility events, node info and actions to the RecyclerView's layout
 * manager, and supplies a companion item delegate for the children. Each of the three overrides
 * first lets the base delegate act. It then skips the layout manager while adapter updates are
 * pending or no layout manager is set, since the layout would not yet match the adapter.
 */
package app.core;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.recyclerview.widget.RecyclerView;

public class AccessibilityDelegate extends AccessibilityDelegateCompat {
    public final RecyclerView recyclerView;
    public final ItemAccessibilityDelegate itemDelegate;

    public AccessibilityDelegate(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // Unless a subclass overrides getItemDelegate, the itemDelegate field is still null at
        // this point, so a new ItemAccessibilityDelegate bound to this delegate is created.
        AccessibilityDelegateCompat delegate = getItemDelegate();
        this.itemDelegate = (delegate == null || !(delegate instanceof ItemAccessibilityDelegate)) ? new ItemAccessibilityDelegate(this) : (ItemAccessibilityDelegate) delegate;
    }

    @Override
    public final void onInitializeAccessibilityEvent(View view, AccessibilityEvent accessibilityEvent) {
        super.onInitializeAccessibilityEvent(view, accessibilityEvent);
        // The pending-updates check reads the stored RecyclerView, while the layout manager is
        // taken from the view the event is for.
        if ((view instanceof RecyclerView) && !this.recyclerView.hasPendingAdapterUpdates()) {
            RecyclerView eventView = (RecyclerView) view;
            if (eventView.getLayoutManager() != null) {
                eventView.getLayoutManager().onInitializeAccessibilityEvent(accessibilityEvent);
            }
        }
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfoCompat nodeInfo) {
        super.onInitializeAccessibilityNodeInfo(view, nodeInfo);
        RecyclerView recyclerView = this.recyclerView;
        if (recyclerView.hasPendingAdapterUpdates() || recyclerView.getLayoutManager() == null) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // The layout manager's own view (its mRecyclerView, package-private) is this RecyclerView.
        RecyclerView ownerView = recyclerView;
        layoutManager.onInitializeAccessibilityNodeInfo(RecyclerViewParts.recycler(ownerView), RecyclerViewParts.state(ownerView), nodeInfo);
    }

    @Override
    public final boolean performAccessibilityAction(View view, int action, Bundle arguments) {
        // An action the base delegate handles is not passed on. Otherwise the layout manager gets
        // it with the recycler and state from RecyclerViewParts, and false is returned when it
        // cannot run.
        if (super.performAccessibilityAction(view, action, arguments)) {
            return true;
        }
        RecyclerView recyclerView = this.recyclerView;
        if (recyclerView.hasPendingAdapterUpdates() || recyclerView.getLayoutManager() == null) {
            return false;
        }
        return recyclerView.getLayoutManager().performAccessibilityAction(RecyclerViewParts.recycler(recyclerView), RecyclerViewParts.state(recyclerView), action, arguments);
    }

    public AccessibilityDelegateCompat getItemDelegate() {
        return this.itemDelegate;
    }
}
