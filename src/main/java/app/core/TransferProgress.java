package app.core;

/** Where a chunked transfer stands: the length of a chunk and the position reached. */
public final class TransferProgress {
    public long length;
    public long position;

    /** A source that counts the bytes it delivered. */
    public interface Source {
        long delivered();
    }

    /** The position moved past what the source already delivered. */
    public static long advance(Source source, long position) {
        // The position never moves backwards: position 500 with 300 delivered stays 500, and with
        // 800 delivered it becomes 800.
        return Math.max(position, source.delivered());
    }
}
