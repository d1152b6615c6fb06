package app.core;

/** An entry that places itself in a placement. */
public interface PlaceableEntry {
    /**
     * Called with the pass the entry is placed in.
     */
    void place(PlacementContext context);
}
