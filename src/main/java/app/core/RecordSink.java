package app.core;

/** Takes each record with its index. */
public interface RecordSink {
    /**
     * The index is passed alongside the record, not read from it.
     */
    void write(SinkRecord record, int index);
}
