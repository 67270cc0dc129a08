package unnamed;

import io.flutter.embedding.engine.FlutterJNI;

import java.nio.ByteBuffer;

/**
 * A named method channel on the engine's messenger, encoded with MethodCallCodec. Calls go to the
 * Dart side with send; calls from the Dart side reach the handler once one is set.
 */
public final class ChannelBridge implements FlutterJNI.MessageReceiver {

  public final String name;
  public final DartExecutor messenger;
  public final MessageCodec codec;
  public MethodHandler handler;

  public ChannelBridge(DartExecutor messenger, String name) {
    this.name = name;
    this.messenger = messenger;
    this.codec = MethodCallCodec.INSTANCE;
  }

  public final void setMethodHandler(MethodHandler handler) {
    this.handler = handler;
    messenger.setMessageHandler(name, this);
  }

  /** Without a callback, the reply is dropped. */
  public final void send(String method, Object arguments, UpdateCallback callback) {
    ByteBuffer message = codec.encodeMethodCall(new MethodCall(9, method, arguments));
    messenger.send(name, message, callback == null ? null : new ReplyDecoder(codec, callback));
  }

  @Override
  public final void receive(String channel, ByteBuffer message, FlutterJNI.Reply reply) {
    handler.handleMethodCall(codec.decodeMethodCall(message), new ReplyEncoder(codec, reply));
  }
}
