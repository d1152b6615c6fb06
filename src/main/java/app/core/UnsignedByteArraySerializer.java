/*
 * Serializes unsigned byte arrays with kotlinx.serialization by working on their underlying byte
 * storage. Encoding writes each byte as an inline element of the array descriptor. Decoding reads
 * each inline byte and appends it to an UnsignedByteArrayBuilder at its position. DEFAULT is built
 * on the built-in UByte serializer.
 */
package app.core;

import kotlin.UByte;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.internal.PrimitiveArrayBuilder;
import kotlinx.serialization.internal.PrimitiveArraySerializer;

public final class UnsignedByteArraySerializer extends PrimitiveArraySerializer {
    public static final UnsignedByteArraySerializer DEFAULT = new UnsignedByteArraySerializer(BuiltinSerializersKt.serializer(UByte.Companion));

    @Override
    public final int collectionSize(Object obj) {
        return UnsignedByteArrays.storage(obj).length;
    }

    @Override
    public final void readElement(CompositeDecoder decoder, int i, PrimitiveArrayBuilder obj, boolean checkIndex) {
        UnsignedByteArrayBuilder builder = (UnsignedByteArrayBuilder) obj;
        builder.getClass();
        byte v = decoder.decodeInlineElement(getDescriptor(), i).decodeByte();
        // Capacity is checked before storing, so the write at position has room; position then
        // advances by one.
        ArrayBuilderSupport.ensureDefaultCapacity(builder);
        byte[] bArr = builder.buffer;
        int i2 = builder.position;
        builder.position = i2 + 1;
        bArr[i2] = v;
    }

    @Override
    public final Object toBuilder(Object obj) {
        byte[] bArr = UnsignedByteArrays.storage(obj);
        UnsignedByteArrayBuilder builder = new UnsignedByteArrayBuilder();
        // The builder starts from the existing storage with position at its end, so further
        // decoded elements are appended after the present contents.
        builder.buffer = bArr;
        builder.position = bArr.length;
        builder.ensureCapacity(10);
        return builder;
    }

    @Override
    public final Object empty() {
        byte[] bArr = new byte[0];
        return UnsignedByteArrays.of(bArr);
    }

    @Override
    public final void writeContent(CompositeEncoder encoder, Object obj, int i) {
        byte[] bArr = UnsignedByteArrays.storage(obj);
        encoder.getClass();
        // Writes only the first i elements, e.g. i = 3 writes indices 0, 1 and 2.
        for (int i2 = 0; i2 < i; i2++) {
            kotlinx.serialization.descriptors.SerialDescriptor arrayDescriptor = getDescriptor();
            CompositeEncoder structureEncoder = encoder;
            structureEncoder.encodeInlineElement(arrayDescriptor, i2).encodeByte(bArr[i2]);
        }
    }

    public UnsignedByteArraySerializer(KSerializer serializer) {
        super(serializer);
    }
}
