// Stand-in for the Flutter engine's native bridge and the Dart app it runs (neither is available
// here): it keeps the attach state, records which entrypoint ran or was spawned, and carries
// platform messages between the app (DartExecutor) and a Dart-side stand-in (a test, the README's
// start). A message or reply is sent with its bytes before the buffer's position, as the codec
// leaves them, and arrives as a buffer of just those bytes, read from 0. Nothing is answered here.
package io.flutter.embedding.engine;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class FlutterJNI {

  /** One side's end of platform messages: the app's DartExecutor, or the Dart-side stand-in. */
  public interface MessageReceiver {
    void receive(String channel, ByteBuffer message, Reply reply);
  }

  /** Takes the one reply to a message; null is an empty reply. */
  public interface Reply {
    void reply(ByteBuffer message);
  }

  public final FlutterJNI spawnedFrom;
  public String bundlePath;
  public String entrypoint;
  public String initialRoute;
  private boolean attached;
  private MessageReceiver platformReceiver;
  private MessageReceiver dartReceiver;
  // The app's messages sent before the Dart side listens, delivered once it does.
  private final ArrayList<Message> waiting = new ArrayList<>();

  public FlutterJNI() {
    this(null);
  }

  private FlutterJNI(FlutterJNI spawnedFrom) {
    this.spawnedFrom = spawnedFrom;
  }

  public boolean isAttached() {
    return attached;
  }

  public void attach() {
    attached = true;
  }

  public void detach() {
    attached = false;
  }

  /** A new attached engine running the entrypoint in this one's bundle. */
  public FlutterJNI spawn(
      String entrypoint, String libraryUri, String initialRoute, List plugins, int flags) {
    FlutterJNI spawned = new FlutterJNI(this);
    spawned.bundlePath = bundlePath;
    spawned.entrypoint = entrypoint;
    spawned.initialRoute = initialRoute;
    spawned.attach();
    return spawned;
  }

  public void runEntrypoint(String bundlePath, String entrypoint, String libraryUri, List plugins) {
    this.bundlePath = bundlePath;
    this.entrypoint = entrypoint;
  }

  /** The stand-in has no fonts to load. */
  public void prefetchDefaultFontManager() {}

  public synchronized void setPlatformReceiver(MessageReceiver receiver) {
    platformReceiver = receiver;
  }

  public synchronized void setDartReceiver(MessageReceiver receiver) {
    dartReceiver = receiver;
    for (Message message : waiting) {
      receiver.receive(message.channel, message.message, message.reply);
    }
    waiting.clear();
  }

  /** The app's message to Dart. */
  public synchronized void sendToDart(String channel, ByteBuffer message, Reply reply) {
    Message sent = new Message(channel, carry(message), new CarriedReply(reply));
    if (dartReceiver == null) {
      waiting.add(sent);
      return;
    }
    dartReceiver.receive(sent.channel, sent.message, sent.reply);
  }

  /** Dart's message to the app. */
  public void sendToPlatform(String channel, ByteBuffer message, Reply reply) {
    MessageReceiver receiver;
    synchronized (this) {
      receiver = platformReceiver;
    }
    receiver.receive(channel, carry(message), new CarriedReply(reply));
  }

  static ByteBuffer carry(ByteBuffer sent) {
    if (sent == null) {
      return null;
    }
    ByteBuffer received = sent.duplicate();
    received.flip();
    return received;
  }

  private static final class Message {
    final String channel;
    final ByteBuffer message;
    final Reply reply;

    Message(String channel, ByteBuffer message, Reply reply) {
      this.channel = channel;
      this.message = message;
      this.reply = reply;
    }
  }

  private static final class CarriedReply implements Reply {
    final Reply target;

    CarriedReply(Reply target) {
      this.target = target;
    }

    @Override
    public void reply(ByteBuffer message) {
      if (target != null) {
        target.reply(carry(message));
      }
    }
  }
}
