package unnamed;

import io.flutter.embedding.engine.FlutterJNI;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;

/**
 * The engine's messenger over its FlutterJNI: the app's messages go to Dart, and Dart's messages
 * go to the handler registered for their channel. A message is sent with its bytes before the
 * buffer's position, as the codec leaves them.
 */
public final class DartExecutor implements FlutterJNI.MessageReceiver {

  public final FlutterJNI jni;
  public final HashMap handlers;

  public DartExecutor(FlutterJNI jni) {
    this.jni = jni;
    this.handlers = new HashMap();
    jni.setPlatformReceiver(this);
  }

  public final void setMessageHandler(String channel, FlutterJNI.MessageReceiver handler) {
    handlers.put(channel, handler);
  }

  public final void send(String channel, ByteBuffer message, FlutterJNI.Reply reply) {
    jni.sendToDart(channel, message, reply);
  }

  /** A message on a channel without a handler gets an empty reply. */
  @Override
  public final void receive(String channel, ByteBuffer message, FlutterJNI.Reply reply) {
    FlutterJNI.MessageReceiver handler = (FlutterJNI.MessageReceiver) handlers.get(channel);
    if (handler == null) {
      reply.reply(null);
      return;
    }
    handler.receive(channel, message, reply);
  }

  public final void executeEntrypoint(DartEntrypoint entrypoint, List plugins) {
    jni.runEntrypoint(
        entrypoint.bundlePath, entrypoint.entrypoint, entrypoint.libraryUri, plugins);
  }
}
