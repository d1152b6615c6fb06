package app.core;

/**
 * Tags a node holder; it declares no members.
 */
public interface NodeMarker {
}
