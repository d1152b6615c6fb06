package app.core;

/** Base of the event handlers. */
public abstract class Handler {
}
