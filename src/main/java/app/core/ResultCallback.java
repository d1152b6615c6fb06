package app.core;

/** Receives the result of a request, such as an activity launched for a result. */
public interface ResultCallback {
    /**
     * result is untyped; its class depends on the request that was made.
     */
    void onResult(Object result);
}
