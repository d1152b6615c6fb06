/*
 * Keeps the data observers registered with an adapter, in the protected mObservers list it
 * inherits from android.database.Observable. Each notify method calls the same callback on every
 * observer with the same arguments.
 */
package app.core;

import android.database.Observable;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The adapter's registered data observers, told of each change, last registered first.
 */
public final class AdapterObservable extends Observable<RecyclerView.AdapterDataObserver> {
    public boolean hasObservers() {
        return !mObservers.isEmpty();
    }

    public void notifyChanged() {
        // Going backwards lets an observer unregister itself inside its callback without shifting
        // the entries still to be visited.
        for (int i = mObservers.size() - 1; i >= 0; i--) {
            mObservers.get(i).onChanged();
        }
    }

    public void notifyItemRangeChanged(int positionStart, int itemCount) {
        for (int i = mObservers.size() - 1; i >= 0; i--) {
            // A null payload asks for a full rebind of the range rather than a partial update.
            mObservers.get(i).onItemRangeChanged(positionStart, itemCount, null);
        }
    }

    public void notifyItemRangeInserted(int positionStart, int itemCount) {
        for (int i = mObservers.size() - 1; i >= 0; i--) {
            mObservers.get(i).onItemRangeInserted(positionStart, itemCount);
        }
    }

    public void notifyItemRangeRemoved(int positionStart, int itemCount) {
        for (int i = mObservers.size() - 1; i >= 0; i--) {
            mObservers.get(i).onItemRangeRemoved(positionStart, itemCount);
        }
    }
}
