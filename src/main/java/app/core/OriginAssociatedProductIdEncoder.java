/*
 * Firebase object encoder that writes an ExternalPRequestContext as a single field named
 * originAssociatedProductId, taking its value from the context's getter. The shared INSTANCE and
 * descriptor hold no mutable state, so one encoder serves every call.
 */
package app.core;

import com.google.android.datatransport.cct.internal.ExternalPRequestContext;
import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;

public final class OriginAssociatedProductIdEncoder implements ObjectEncoder<ExternalPRequestContext> {
  public static final OriginAssociatedProductIdEncoder INSTANCE = new OriginAssociatedProductIdEncoder();

  public static final FieldDescriptor originAssociatedProductIdDescriptor =
      FieldDescriptor.of("originAssociatedProductId");

  @Override
  public final void encode(ExternalPRequestContext value, ObjectEncoderContext encoderContext) throws IOException {
    encoderContext.add(originAssociatedProductIdDescriptor, value.getOriginAssociatedProductId());
  }
}
