package app.core;

/**
 * Serializes UnsignedByteArray as a sequence of inline byte elements described by the inherited
 * descriptor.
 */
public final class UnsignedByteArraySerializer extends PrimitiveArraySerializerBase {
    public static final UnsignedByteArraySerializer DEFAULT = new UnsignedByteArraySerializer(UnsignedByteSerializer.INSTANCE);

    @Override
    public final int getSize(Object obj) {
        return ((UnsignedByteArray) obj).storage.length;
    }

    @Override
    public final void addElement(CompositeValueDecoder decoder, int i, Object obj) {
        UnsignedByteArrayBuilder builder = (UnsignedByteArrayBuilder) obj;
        // Throws NullPointerException early if the builder is null.
        builder.getClass();
        byte v = decoder.decodeInlineElement(this.descriptor, i).decodeByte();
        // Grows the buffer before writing so the position increment below cannot run past the
        // array end.
        ArrayBuilderSupport.ensureDefaultCapacity(builder);
        byte[] bArr = builder.buffer;
        int i2 = builder.position;
        builder.position = i2 + 1;
        bArr[i2] = v;
    }

    @Override
    public final Object toBuilder(Object obj) {
        byte[] bArr = ((UnsignedByteArray) obj).storage;
        UnsignedByteArrayBuilder builder = new UnsignedByteArrayBuilder();
        // The builder takes the array's storage itself, positioned at its end so decoded elements
        // append after existing bytes.
        builder.buffer = bArr;
        builder.position = bArr.length;
        // Ensures room for at least 10 bytes before further appends.
        builder.ensureCapacity(10);
        return builder;
    }

    @Override
    public final Object newEmpty() {
        byte[] bArr = new byte[0];
        return new UnsignedByteArray(bArr);
    }

    @Override
    public final void writeTo(CompositeValueEncoder encoder, Object obj, int i) {
        byte[] bArr = ((UnsignedByteArray) obj).storage;
        encoder.getClass();
        // Writes only the first i bytes; i must not exceed storage length or the index goes out of
        // bounds.
        for (int i2 = 0; i2 < i; i2++) {
            ArrayDescriptor arrayDescriptor = this.descriptor;
            StructureEncoder structureEncoder = (StructureEncoder) encoder;
            structureEncoder.encodeInlineElement(arrayDescriptor, i2).encodeByte(bArr[i2]);
        }
    }

    public UnsignedByteArraySerializer(ValueSerializer serializer) {
        super(serializer);
    }
}
