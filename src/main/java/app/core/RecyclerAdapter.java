/*
 * Mirrors the RecyclerView.Adapter contract without extending it. Subclasses supply the item
 * count, view creation and binding, and change notifications are forwarded to the
 * AdapterObservable that registered observers listen on. Overridable hooks do nothing by default,
 * stable IDs start off, and the state restoration policy starts at ALLOW.
 */
package app.core;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class RecyclerAdapter {
    public final AdapterObservable observable = new AdapterObservable();
    public boolean hasStableIds = false;
    public RecyclerView.Adapter.StateRestorationPolicy stateRestorationPolicy = RecyclerView.Adapter.StateRestorationPolicy.ALLOW;

    public RecyclerAdapter() {
    }

    public abstract int getItemCount();

    /**
     * Returns -1 for every position unless overridden, the same value RecyclerView uses for no ID.
     */
    public long getItemId(int position) {
        return -1L;
    }

    public int getItemViewType(int position) {
        return 0;
    }

    public final void notifyDataSetChanged() {
        this.observable.notifyChanged();
    }

    public final void notifyItemRangeChanged(int positionStart, int itemCount) {
        this.observable.notifyItemRangeChanged(positionStart, itemCount);
    }

    public final void notifyItemRangeInserted(int positionStart, int itemCount) {
        this.observable.notifyItemRangeInserted(positionStart, itemCount);
    }

    public final void notifyItemRangeRemoved(int positionStart, int itemCount) {
        this.observable.notifyItemRangeRemoved(positionStart, itemCount);
    }

    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
    }

    public abstract void onBindViewHolder(RecyclerView.ViewHolder holder, int position);

    /**
     * Payloads are ignored by default, so a partial update rebinds the whole holder through the
     * two-argument overload.
     */
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        onBindViewHolder(holder, position);
    }

    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
    }

    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        return false;
    }

    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
    }

    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
    }

    public void onViewRecycled(RecyclerView.ViewHolder holder) {
    }

    public final void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        this.observable.registerObserver(observer);
    }

    /**
     * The flag can only change before any observer registers. Afterwards AppLog.fail is called and
     * the flag keeps its old value.
     */
    public void setHasStableIds(boolean hasStableIds) {
        if (!this.observable.hasObservers()) {
            this.hasStableIds = hasStableIds;
        } else {
            AppLog.fail("Cannot change whether this adapter has stable IDs while the adapter has registered observers.");
        }
    }

    /**
     * refresh and reload both tell observers that the whole data set changed.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    public void reload() {
        notifyDataSetChanged();
    }

    public abstract RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);
}
