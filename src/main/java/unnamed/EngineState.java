package unnamed;

import android.content.Context;

import io.flutter.embedding.engine.FlutterJNI;

/**
 * The engine state shared by the process: prepared and launched once, before the first engine.
 */
public final class EngineState {

  public boolean initialized;
  public final BundleConfig config;
  public final FlutterJNI fontManager;

  public EngineState() {
    this.config = new BundleConfig();
    this.fontManager = new FlutterJNI();
  }

  /** Starts prefetching the default fonts on a background thread. */
  public final void prepare(Context context) {
    new Thread(new ActionRunnable(1, new EngineHolder(this)), "font-prefetch").start();
  }

  public final void launch(Context context, String[] args) {
    initialized = true;
  }
}
