package app.core;

/** One upload of logged events: where to, with which key, and what. */
public final class TransportRequest {
    /**
     * All fields are untyped; readers must cast each one to what they expect.
     */
    public Object url;
    public Object apiKey;
    public Object payload;
}
