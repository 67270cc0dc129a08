/*
 * Turns method calls and their replies into direct ByteBuffers and back. Each value is written
 * with ValueCodec into a growable stream, and the used bytes are copied out. A method call is two
 * values, name then arguments. A reply starts with one flag byte: 0 is followed by the result, 1
 * by code, message and details. Decoding reads in native byte order and requires the buffer to be
 * used up exactly; a wrong shape is logged and returns null, while a well-formed error reply is
 * thrown as FlutterException.
 */
package unnamed;

import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Binary {@link MessageCodec} for method calls and result envelopes. Single values are written and
 * read through {@link ValueCodec}.
 */
public final class MethodCallCodec implements MessageCodec {
  public static final MethodCallCodec INSTANCE =
      new MethodCallCodec();

  @Override
  public ByteBuffer encodeMethodCall(MethodCall call) {
    final ExposedByteArrayOutputStream stream = new ExposedByteArrayOutputStream();
    ValueCodec.writeValue(stream, call.method);
    ValueCodec.writeValue(stream, call.arguments);
    // Only stream.size() bytes are copied, since the exposed backing array can be longer. The
    // returned buffer's position sits at its end, because it is not flipped.
    ByteBuffer buffer = ByteBuffer.allocateDirect(stream.size());
    buffer.put(stream.getBuffer(), 0, stream.size());
    return buffer;
  }

  @Override
  public MethodCall decodeMethodCall(ByteBuffer methodCall) {
    // Native order must match the order in which the other side encoded multi-byte values.
    methodCall.order(ByteOrder.nativeOrder());
    final Object method = ValueCodec.readValue(methodCall);
    final Object arguments = ValueCodec.readValue(methodCall);
    // A name that is not a String, or bytes left over, means a corrupt call.
    if (method instanceof String && !methodCall.hasRemaining()) {
      return new MethodCall(9, (String) method, arguments);
    }

    Logger.error("Method call corrupted");
    return null;
  }

  @Override
  public ByteBuffer encodeSuccessResult(Object result) {
    final ExposedByteArrayOutputStream stream = new ExposedByteArrayOutputStream();
    stream.write(0);
    ValueCodec.writeValue(stream, result);
    final ByteBuffer buffer = ByteBuffer.allocateDirect(stream.size());
    buffer.put(stream.getBuffer(), 0, stream.size());
    return buffer;
  }

  @Override
  public Object decodeResponse(ByteBuffer envelope) {
    envelope.order(ByteOrder.nativeOrder());
    final byte flag = envelope.get();
    switch (flag) {
      case 0:
        // Decode success:
        final Object result = ValueCodec.readValue(envelope);
        if (!envelope.hasRemaining()) {
          return result;
        }
        // Bytes left after a success value are read as an error envelope.
      case 1:
        // Decode error:
        final Object errorCode = ValueCodec.readValue(envelope);
        final Object errorMessage = ValueCodec.readValue(envelope);
        final Object errorDetails = ValueCodec.readValue(envelope);

        // The code must be a String, the message may be null, and the envelope must be fully
        // consumed. Other shapes, and flags other than 0 or 1, end in the log line and null below.
        if (errorCode instanceof String
            && (errorMessage == null || errorMessage instanceof String)
            && !envelope.hasRemaining()) {
          throw new FlutterException(
              (String) errorCode, (String) errorMessage, errorDetails);
        }
    }

    Logger.error("Envelope corrupted");
    return null;
  }

  @Override
  public ByteBuffer encodeErrorEnvelope(String errorCode, String errorMessage)
      throws IOException {
    final ExposedByteArrayOutputStream stream = new ExposedByteArrayOutputStream();
    stream.write(1);
    ValueCodec.writeValue(stream, "error");
    ValueCodec.writeValue(stream, errorCode);
    ValueCodec.writeValue(stream, null);
    ValueCodec.writeValue(stream, errorMessage);
    final ByteBuffer buffer = ByteBuffer.allocateDirect(stream.size());
    buffer.put(stream.getBuffer(), 0, stream.size());
    return buffer;
  }

  @Override
  public ByteBuffer encodeErrorEnvelopeWithDetails(
      String errorCode, String errorMessage, Object errorDetails) {
    final ExposedByteArrayOutputStream stream = new ExposedByteArrayOutputStream();
    stream.write(1);
    ValueCodec.writeValue(stream, errorCode);
    ValueCodec.writeValue(stream, errorMessage);
    // Throwable details are sent as their stack trace string rather than as the object.
    if (errorDetails instanceof Throwable) {
      ValueCodec.writeValue(stream, Log.getStackTraceString((Throwable) errorDetails));
    } else {
      ValueCodec.writeValue(stream, errorDetails);
    }
    final ByteBuffer buffer = ByteBuffer.allocateDirect(stream.size());
    buffer.put(stream.getBuffer(), 0, stream.size());
    return buffer;
  }
}
