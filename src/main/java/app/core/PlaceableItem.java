package app.core;

/** Measured content that a placement puts at a position. */
public interface PlaceableItem {
}
