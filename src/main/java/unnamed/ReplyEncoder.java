package unnamed;

import io.flutter.embedding.engine.FlutterJNI;

/**
 * The callback of a call from the Dart side: its one answer is encoded and sent back as the
 * reply; notImplemented is an empty reply.
 */
public final class ReplyEncoder implements UpdateCallback {

  public final MessageCodec codec;
  public final FlutterJNI.Reply reply;

  public ReplyEncoder(MessageCodec codec, FlutterJNI.Reply reply) {
    this.codec = codec;
    this.reply = reply;
  }

  @Override
  public final void success(Object result) {
    reply.reply(codec.encodeSuccessResult(result));
  }

  @Override
  public final void error(String code, String message, Object details) {
    reply.reply(codec.encodeErrorEnvelopeWithDetails(code, message, details));
  }

  @Override
  public final void notImplemented() {
    reply.reply(null);
  }
}
