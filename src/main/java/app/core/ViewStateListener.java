/*
 * Callbacks for entries being added, updated, refreshed or removed, and for a run starting and
 * finishing.
 */
package app.core;

public interface ViewStateListener {
    void onAdded(StateEntry entry);

    void onUpdated(StateEntry entry);

    void onStarted();

    void onFinished();

    /**
     * A refresh counts as an update unless an implementer overrides this.
     */
    default void onRefreshed(StateEntry entry) {
        onUpdated(entry);
    }

    void onRemoved(StateEntry entry);
}
