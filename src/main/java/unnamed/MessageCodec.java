package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Encodes method calls and their result envelopes to bytes and back.
 */
public interface MessageCodec {
  ByteBuffer encodeMethodCall(MethodCall call);

  MethodCall decodeMethodCall(ByteBuffer methodCall);

  ByteBuffer encodeSuccessResult(Object result);

  Object decodeResponse(ByteBuffer envelope);

  ByteBuffer encodeErrorEnvelope(String errorCode, String errorMessage) throws IOException;

  ByteBuffer encodeErrorEnvelopeWithDetails(
      String errorCode, String errorMessage, Object errorDetails);
}
