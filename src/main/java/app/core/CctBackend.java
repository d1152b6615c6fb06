package app.core;

import com.google.firebase.encoders.DataEncoder;

/** Settings of the event upload backend. */
public final class CctBackend {
    /**
     * Encodes the events that are sent to the backend.
     */
    public DataEncoder dataEncoder;
    public int readTimeout;
}
