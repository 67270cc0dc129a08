package unnamed;

import io.flutter.embedding.engine.FlutterJNI;

import java.nio.ByteBuffer;

/**
 * Decodes the Dart side's reply to a sent call and answers the callback: an empty reply is
 * notImplemented, an error envelope is an error.
 */
public final class ReplyDecoder implements FlutterJNI.Reply {

  public final MessageCodec codec;
  public final UpdateCallback callback;

  public ReplyDecoder(MessageCodec codec, UpdateCallback callback) {
    this.codec = codec;
    this.callback = callback;
  }

  @Override
  public final void reply(ByteBuffer message) {
    if (message == null) {
      callback.notImplemented();
      return;
    }
    Object result;
    try {
      result = codec.decodeResponse(message);
    } catch (FlutterException error) {
      callback.error(error.code, error.getMessage(), error.details);
      return;
    }
    callback.success(result);
  }
}
