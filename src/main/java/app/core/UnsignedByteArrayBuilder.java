package app.core;

import java.util.Arrays;

import kotlinx.serialization.internal.PrimitiveArrayBuilder;

/**
 * Growing byte buffer that UnsignedByteArraySerializer decodes into (kotlinx's UByteArrayBuilder can
 * only be used from Kotlin): the bytes before position are the array built so far.
 */
public final class UnsignedByteArrayBuilder extends PrimitiveArrayBuilder<Object> {
    public byte[] buffer = new byte[0];
    public int position;

    @Override
    public int getPosition$kotlinx_serialization_core() {
        return position;
    }

    @Override
    public void ensureCapacity$kotlinx_serialization_core(int requiredCapacity) {
        if (buffer.length < requiredCapacity)
            buffer = Arrays.copyOf(buffer, Math.max(requiredCapacity, buffer.length * 2));
    }

    /** Room for at least the given number of bytes. */
    public void ensureCapacity(int requiredCapacity) {
        ensureCapacity$kotlinx_serialization_core(requiredCapacity);
    }

    @Override
    public Object build$kotlinx_serialization_core() {
        // Copies only the first position bytes, so spare capacity never reaches the built array.
        return UnsignedByteArrays.of(Arrays.copyOf(buffer, position));
    }
}
