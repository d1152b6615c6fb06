package app.core;

/** Sets up an HTTP request before it is sent. */
public interface RequestInitializer {
    /**
     * Changes the request in place; nothing is returned.
     */
    void initialize(HttpRequestConfig request);
}
