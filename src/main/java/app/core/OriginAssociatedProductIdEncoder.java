package app.core;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;

/**
 * Writes the single originAssociatedProductId field.
 */
public final class OriginAssociatedProductIdEncoder implements ObjectEncoder<ExternalProductInfo> {
  public static final OriginAssociatedProductIdEncoder INSTANCE = new OriginAssociatedProductIdEncoder();

  public static final FieldDescriptor originAssociatedProductIdDescriptor =
      FieldDescriptor.of("originAssociatedProductId");

  @Override
  public final void encode(ExternalProductInfo value, ObjectEncoderContext encoderContext) throws IOException {
    // The cast throws for any other ExternalProductInfo implementation.
    ExternalProductInfoImpl data = (ExternalProductInfoImpl) value;
    encoderContext.add(originAssociatedProductIdDescriptor, data.originAssociatedProductId);
  }
}
