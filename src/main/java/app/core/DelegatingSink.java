/*
 * RecordSink that forwards each record and its index, unchanged, to the wrapped RecordWriter's
 * writeRecord.
 */
package app.core;

public final class DelegatingSink implements RecordSink {
    public final RecordWriter delegate;

    public DelegatingSink(RecordWriter delegate) {
        this.delegate = delegate;
    }

    @Override 
    public final void write(SinkRecord record, int index) {
        this.delegate.writeRecord(record, index);
    }
}
