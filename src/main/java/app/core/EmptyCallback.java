/*
 * Declares a NodeMarker implementation with no members of its own.
 */
package app.core;

public final class EmptyCallback implements NodeMarker {
}
