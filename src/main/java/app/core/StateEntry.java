package app.core;

/**
 * One entry whose changes a ViewStateListener is told of.
 */
public interface StateEntry {
}
