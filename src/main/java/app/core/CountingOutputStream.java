/*
 * Throws away every byte written and only adds up how many bytes arrived, keeping the total in
 * byteCount.
 */
package app.core;

import java.io.OutputStream;

public final class CountingOutputStream extends OutputStream {
    public long byteCount;

    @Override // java.io.OutputStream
    public final void write(int i) {
        this.byteCount++;
    }

    @Override // java.io.OutputStream
    public final void write(byte[] bArr, int i, int i2) {
        // Adds the requested length i2 and never reads the array or the offset.
        this.byteCount += i2;
    }
}
