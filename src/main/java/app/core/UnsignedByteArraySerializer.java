package app.core;

import kotlin.UByte;
import kotlin.UByteArray;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.internal.PrimitiveArraySerializer;
import kotlinx.serialization.internal.UByteArrayBuilder;
import kotlinx.serialization.internal.UByteSerializer;

/**
 * Serializes UnsignedByteArray as a sequence of inline byte elements described by the inherited
 * descriptor.
 */
public final class UnsignedByteArraySerializer extends PrimitiveArraySerializer<UByte, UByteArray, UByteArrayBuilder> {
    public static final UnsignedByteArraySerializer DEFAULT = new UnsignedByteArraySerializer(UByteSerializer.INSTANCE);

    @Override
    public final int collectionSize(UByteArray obj) {
        return UnsignedByteArrays.storage(obj).length;
    }

    @Override
    public final void readElement(CompositeDecoder decoder, int i, UByteArrayBuilder obj, boolean checkIndex) {
        UByteArrayBuilder builder = obj;
        // Throws NullPointerException early if the builder is null.
        builder.getClass();
        byte v = decoder.decodeInlineElement(getDescriptor(), i).decodeByte();
        // Grows the buffer before writing so the position increment cannot run past the array end.
        UnsignedByteArrays.append(builder, v);
    }

    @Override
    public final UByteArrayBuilder toBuilder(UByteArray obj) {
        // The builder takes the array's storage itself, positioned at its end so decoded elements
        // append after existing bytes, with room for at least 10 bytes before further appends.
        return (UByteArrayBuilder) UnsignedByteArrays.builder(obj);
    }

    @Override
    public final UByteArray empty() {
        byte[] bArr = new byte[0];
        return (UByteArray) UnsignedByteArrays.of(bArr);
    }

    @Override
    public final void writeContent(CompositeEncoder encoder, UByteArray obj, int i) {
        byte[] bArr = UnsignedByteArrays.storage(obj);
        encoder.getClass();
        // Writes only the first i bytes; i must not exceed storage length or the index goes out of
        // bounds.
        for (int i2 = 0; i2 < i; i2++) {
            SerialDescriptor arrayDescriptor = getDescriptor();
            CompositeEncoder structureEncoder = encoder;
            structureEncoder.encodeInlineElement(arrayDescriptor, i2).encodeByte(bArr[i2]);
        }
    }

    public UnsignedByteArraySerializer(KSerializer serializer) {
        super(serializer);
    }
}
