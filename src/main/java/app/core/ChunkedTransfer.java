package app.core;

/** A transfer done chunk by chunk from a source into a sink, until a chunk can't be filled. */
public abstract class ChunkedTransfer {
    /**
     * Marks that a chunk could not be filled, which ends the transfer.
     */
    public boolean finished;
    public TransferProgress.Source source;
    public Object sink;

    /** Takes in what the source delivered since the last step. */
    public abstract void refresh();

    /** Fills the sink up to the given byte count; false when the source ran out before it. */
    public abstract boolean fill(Object sink, long upTo);
}
