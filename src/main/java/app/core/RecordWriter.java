package app.core;

/** Writes a record at its index. */
public interface RecordWriter {
    /**
     * The index is passed alongside the record, not read from it.
     */
    void writeRecord(SinkRecord record, int index);
}
