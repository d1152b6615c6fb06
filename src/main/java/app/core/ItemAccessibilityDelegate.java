package app.core;

import androidx.recyclerview.widget.RecyclerViewAccessibilityDelegate;

/**
 * RecyclerView's item delegate for an AccessibilityDelegate. The library's ItemDelegate asks a
 * RecyclerViewAccessibilityDelegate whether to ignore the view (pending adapter updates) and for the
 * layout manager, so it is given one over the same RecyclerView.
 */
public class ItemAccessibilityDelegate extends RecyclerViewAccessibilityDelegate.ItemDelegate {
    public ItemAccessibilityDelegate(AccessibilityDelegate owner) {
        // Only owner's RecyclerView is used. The delegate made here answers the ignore and
        // layout-manager questions.
        super(new RecyclerViewAccessibilityDelegate(owner.recyclerView));
    }
}
