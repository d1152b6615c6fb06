package com.cylenex.autosync.progress;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import app.core.ProgressCallback;

/**
 * Reads a local file for an upload and reports how far it got. A read error of the file comes out
 * as ProgressIOException, so that it can be told apart from an error of the network.
 */
public final class ProgressInputStream extends FilterInputStream {
    private final ProgressCallback callback;
    private long position;

    /** Thrown when the local file can't be read. */
    public static final class ProgressIOException extends IOException {
        public ProgressIOException(IOException cause) {
            super(cause.getMessage(), cause);
        }
    }

    /** @param position where in the file the stream starts, so that progress covers the whole file */
    public ProgressInputStream(InputStream in, long position, ProgressCallback callback) {
        super(in);
        this.position = position;
        this.callback = callback;
    }

    @Override
    public int read() throws IOException {
        byte[] one = new byte[1];
        // This goes through the counting read, so single bytes are counted too. The & 0xff gives 0
        // to 255, so the byte 0xff isn't taken for end of stream (-1).
        return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int read;
        try {
            read = super.read(buffer, offset, length);
        } catch (IOException e) {
            // Only errors of the wrapped stream, the local file, are wrapped; errors thrown by the
            // callback pass as they are.
            throw new ProgressIOException(e);
        }
        // End of stream (-1) and empty reads leave position alone. Starting at 1000, reads of 512
        // and 300 report 1512, then 1812.
        if (read > 0) {
            position += read;
            if (callback != null) {
                callback.onProgress(position, -1);
            }
        }
        return read;
    }
}
