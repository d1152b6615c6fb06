/*
 * Holds the scroll view, recycler view and action button of one screen's view binding. Because it
 * is abstract and implements ViewBinding, subclasses must supply getRoot.
 */
package app.core;

import android.view.View;
import android.widget.Button;

import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.cylenex.autosync.folderpair.FolderPairsFragment;

public abstract class FolderPairViewHolder implements ViewBinding {
    public final NestedScrollView scrollView;
    public final RecyclerView recyclerView;
    public final Button actionButton;
    /**
     * The constructor does not set this field, so it stays null until something outside assigns
     * it.
     */
    public FolderPairsFragment fragment;
    public static final int NO_VALUE = 0;

    public FolderPairViewHolder(View view, NestedScrollView scrollView, RecyclerView recyclerView, Button actionButton) {
        this.scrollView = scrollView;
        this.recyclerView = recyclerView;
        this.actionButton = actionButton;
    }
}
