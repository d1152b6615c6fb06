package app.core;

/** Settings of one HTTP request. */
public final class HttpRequestConfig {
    /**
     * Timeout for the request, in milliseconds.
     */
    public int timeoutMillis;
}
