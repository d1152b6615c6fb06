package app.core;

/** A finished lookup handed to its handler: the value, or the failure. */
public final class PendingResult {
    /**
     * The value and failure fields both stay null until they are set.
     */
    public Object handler;
    public Object value;
    public Object failure;
}
