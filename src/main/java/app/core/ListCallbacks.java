package app.core;

import java.util.List;

/** A listener told of a state code; dispatch tells every listener of a list. */
public interface ListCallbacks {
    void onState(int state);

    static void dispatch(List<?> callbacks, int state) {
        // Every element must be a ListCallbacks, or a ClassCastException is thrown. An empty list
        // does nothing.
        for (Object callback : callbacks) {
            ((ListCallbacks) callback).onState(state);
        }
    }
}
