package app.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 * An XML document that may have a byte order mark or blank space before its first tag; anything
 * else there means the stream holds no XML, and the first read fails.
 */
public final class XmlDetectStream extends PushbackInputStream {
    private boolean checked;

    public XmlDetectStream(InputStream in) {
        // A one-byte pushback buffer is enough, since only the '<' is put back.
        super(in, 1);
    }

    @Override
    public int read() throws IOException {
        detect();
        return super.read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        detect();
        return super.read(b, off, len);
    }

    private void detect() throws IOException {
        // Only the first read checks; later reads go straight through.
        if (checked) return;
        checked = true;
        int c;
        do {
            c = super.read();
        } while (c == 0xEF || c == 0xBB || c == 0xBF || (c >= 0 && Character.isWhitespace(c)));
        if (c != '<') {
            throw new IOException("Not an XML document");
        }
        // Put back so the caller reads the document from its first tag.
        unread(c);
    }
}
