package app.core;

import java.util.List;

/** Reads and writes the sync history. */
public interface SyncEventDao {
    /**
     * Stores the event; SyncEventDaoImpl also sets its id.
     */
    void insert(SyncEvent event);

    /** All events, newest first. */
    List<SyncEvent> getAll();
}
