package app.core;

/** Marks a settings list item's type. */
public interface ItemType {
}
