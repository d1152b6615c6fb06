package app.core;

/** An event passed to an EventConsumer. */
public interface Event {
}
