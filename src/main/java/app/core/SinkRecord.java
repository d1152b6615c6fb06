package app.core;

/** A record handed to a RecordSink. */
public interface SinkRecord {
}
