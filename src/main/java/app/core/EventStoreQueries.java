package app.core;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.persistence.PersistedEvent;
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;

import java.util.ArrayList;

/** Reads of the transport runtime's event store through its public API. */
public final class EventStoreQueries {
    private EventStoreQueries() {
    }

    /** Up to limit stored events of the one transport context, oldest first. */
    public static ArrayList<PersistedEvent> loadEvents(SQLiteEventStore eventStore, TransportContext context, int limit) {
        ArrayList<PersistedEvent> events = new ArrayList<>();
        for (PersistedEvent event : eventStore.loadBatch(context)) {
            // Each event is checked again against the context. Once limit events are kept, the
            // remaining ones are still iterated but not added.
            if (events.size() < limit && context.equals(event.getTransportContext())) {
                events.add(event);
            }
        }
        return events;
    }
}
