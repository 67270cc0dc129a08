/*
 * Plays the Dart end of a test activity's engine. attach installs the instance as the JNI's Dart
 * receiver; send encodes a method call onto the method channel and idles the main looper; each
 * Answer collects the platform's reply. Events that the app pushes on the event channel are
 * recorded by method name in events, which the tests poll.
 */
package com.jaldaria.demo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import io.flutter.embedding.engine.FlutterJNI;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import unnamed.FlutterException;
import unnamed.MethodCall;
import unnamed.MethodCallCodec;

/** The Dart side of an activity's engine: sends encoded calls and records the app's events. */
public final class DartStandIn implements FlutterJNI.MessageReceiver {
  public final List<String> events = Collections.synchronizedList(new ArrayList<>());
  private final FlutterJNI jni;

  private DartStandIn(FlutterJNI jni) {
    this.jni = jni;
  }

  public static DartStandIn attach(MainActivity activity) {
    DartStandIn dart = new DartStandIn(activity.engine.jni);
    // From here on, the app's outgoing messages reach receive.
    dart.jni.setDartReceiver(dart);
    return dart;
  }

  @Override
  public void receive(String channel, ByteBuffer message, FlutterJNI.Reply reply) {
    // Messages on any other channel are dropped, and their reply is never invoked.
    if (MainActivity.EVENT_CHANNEL.equals(channel)) {
      events.add(MethodCallCodec.INSTANCE.decodeMethodCall(message).method);
    }
  }

  public Answer send(String method, Object arguments) {
    Answer answer = new Answer();
    jni.sendToPlatform(MainActivity.METHOD_CHANNEL,
        MethodCallCodec.INSTANCE.encodeMethodCall(new MethodCall(9, method, arguments)), answer);
    // Idling runs work already posted to the main looper. If the handler finishes later, or on
    // another thread, the returned Answer is still unanswered.
    shadowOf(Looper.getMainLooper()).idle();
    return answer;
  }

  public Answer call(String method, Object arguments) {
    return send(method, arguments).await();
  }

  public static final class Answer implements FlutterJNI.Reply {
    public volatile boolean answered;
    public volatile boolean notImplemented;
    public volatile Object value;
    public volatile FlutterException error;

    @Override
    public void reply(ByteBuffer message) {
      if (message == null) {
        notImplemented = true;
      } else {
        try {
          value = MethodCallCodec.INSTANCE.decodeResponse(message);
        } catch (FlutterException e) {
          error = e;
        }
      }
      // Set after value or error, so a thread that sees answered as true also sees the decoded
      // result.
      answered = true;
    }

    public Answer await() {
      // At most 500 rounds of idle plus a 20 ms park, about 10 seconds. It returns even when no
      // reply came, so callers check answered or the fields.
      for (int i = 0; i < 500 && !answered; i++) {
        shadowOf(Looper.getMainLooper()).idle();
        if (!answered) {
          LockSupport.parkNanos(20_000_000);
        }
      }
      return this;
    }
  }
}
