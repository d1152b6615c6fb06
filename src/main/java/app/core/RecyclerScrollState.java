/*
 * Mutable holder of scroll fields and a RecyclerView reference, with no logic.
 */
package app.core;

import androidx.recyclerview.widget.RecyclerView;

public final class RecyclerScrollState {
    public boolean dirty;
    public int pageCount;
    public RecyclerView recyclerView;
    public int scrollOffset;
    public int scrollRange;
}
