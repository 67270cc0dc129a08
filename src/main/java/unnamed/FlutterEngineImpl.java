package unnamed;

import android.content.Context;

import io.flutter.embedding.engine.FlutterJNI;

import java.util.ArrayList;

/**
 * One engine running the Dart app: its FlutterJNI (a new one when none is given), the messenger
 * over it, and the navigation channel.
 */
public final class FlutterEngineImpl {
  // No spawn options are set.
  public static final int spawnFlags = 0;

  public final FlutterJNI jni;
  public final DartExecutor dartExecutor;
  public final NavigationChannel channelHost;
  public final ArrayList engineListeners;

  public FlutterEngineImpl(
      Context context,
      FlutterJNI jni,
      ActivityController controller,
      boolean automaticallyRegister,
      boolean restoreState) {
    this.jni = jni == null ? new FlutterJNI() : jni;
    this.jni.attach();
    this.dartExecutor = new DartExecutor(this.jni);
    this.channelHost = new NavigationChannel(dartExecutor);
    this.engineListeners = new ArrayList();
  }

  /** Tells each listener, then detaches the engine. */
  public final void destroy() {
    for (Object listener : engineListeners) {
      ((EngineListener) listener).onEngineDestroyed();
    }
    jni.detach();
  }
}
