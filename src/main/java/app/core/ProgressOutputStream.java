package app.core;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Writes a downloaded range to its file and reports how far into the whole file it got. */
public final class ProgressOutputStream extends FilterOutputStream {
    private final ProgressCallback callback;
    private long position;

    /** @param position where in the file the range starts */
    public ProgressOutputStream(OutputStream out, long position, ProgressCallback callback) {
        super(out);
        this.position = position;
        this.callback = callback;
    }

    @Override
    public void write(int b) throws IOException {
        // Routed through the array write so that single bytes also advance the position.
        write(new byte[]{(byte) b}, 0, 1);
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException {
        out.write(buffer, offset, length);
        // The position counts from the start of the file: a range starting at 1000 reports 1512
        // after 512 bytes. The total passed is -1.
        position += length;
        if (callback != null) {
            callback.onProgress(position, -1);
        }
    }
}
