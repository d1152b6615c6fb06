package app.core;

import androidx.collection.MutableScatterMap;

/** Entries grouped by key: each key maps to its one entry, or to a list of its entries. */
public final class GroupedMap {
    /**
     * Each value is either a single entry or a list, so readers must check which.
     */
    public final MutableScatterMap map;

    public GroupedMap(MutableScatterMap map) {
        this.map = map;
    }
}
