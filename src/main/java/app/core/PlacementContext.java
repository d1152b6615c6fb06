package app.core;

/** A placement pass: its coordinates once known, and whether entries are being placed. */
public abstract class PlacementContext {
    public boolean placing;

    /** The coordinates of the layout being placed, or null before they exist. */
    public abstract Object coordinates();

    /** Puts the content at the packed position (x in the high 32 bits, y in the low). */
    public abstract void place(PlaceableItem placeable, long position);

    /**
     * Static form of place. For x 3 and y 5 the position is (3L << 32) | 5.
     */
    public static void placeAt(PlacementContext context, PlaceableItem placeable, long position) {
        context.place(placeable, position);
    }
}
