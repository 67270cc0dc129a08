/*
 * Creates Flutter engines that share one initialized runtime. The constructor prepares and
 * launches the injector's engine state if it is not yet initialized. createEngine builds the first
 * engine directly and spawns each later one from the first engine's JNI. Each new engine is added
 * to engines with an EngineListener attached.
 */
package unnamed;

import android.content.Context;

import io.flutter.embedding.engine.FlutterJNI;

import java.util.ArrayList;
import java.util.List;

public final class EngineGroup {

  public final ArrayList engines;

  public EngineGroup(ContextHost contextHost, String[] args) {
    this.engines = new ArrayList();
    EngineState state = EngineInjector.current().state;
    if (!state.initialized) {
      state.prepare(contextHost.getApplicationContext());
      state.launch(contextHost.getApplicationContext(), args);
    }
  }

  public final FlutterEngineImpl createEngine(EngineConfig config) {
    Context context = config.context;
    DartEntrypoint entrypoint = config.entrypoint;
    String initialRoute = config.initialRoute;
    List plugins = config.plugins;
    ActivityController controller = new ActivityController();
    boolean automaticallyRegister = config.automaticallyRegister;
    boolean restoreState = config.restoreState;
    // Without an entrypoint the default is "main" in the configured bundle path, which needs
    // initialized engine state.
    if (entrypoint == null) {
      EngineState state = EngineInjector.current().state;
      if (!state.initialized) {
        throw new AssertionError(
            "DartEntrypoints can only be created once a FlutterEngine is created.");
      }
      entrypoint = new DartEntrypoint(state.config.bundlePath, "main");
    }

    FlutterEngineImpl engine;
    // The first engine is created normally; later ones are spawned from it
    if (engines.size() == 0) {
      engine =
          new FlutterEngineImpl(
              context,
              null,
              controller,
              automaticallyRegister,
              restoreState);
      if (initialRoute != null) {
        // The initial route is sent before the entrypoint runs, so Dart sees it at startup.
        engine.channelHost.channel.send("setInitialRoute", initialRoute, null);
      }
      engine.dartExecutor.executeEntrypoint(entrypoint, plugins);
    } else {
      // Later engines are always spawned from the first engine in the list, which shares its
      // runtime.
      FlutterEngineImpl ancestor = (FlutterEngineImpl) engines.get(0);
      if (ancestor.jni.isAttached()) {
        FlutterJNI spawnedFlutterJni =
            ancestor.jni.spawn(
                entrypoint.entrypoint,
                entrypoint.libraryUri,
                initialRoute,
                plugins,
                FlutterEngineImpl.spawnFlags);
        engine =
            new FlutterEngineImpl(
                context,
                spawnedFlutterJni,
                controller,
                automaticallyRegister,
                restoreState);
      } else {
        // If the first engine is detached, no engine is created and the caller receives null.
        Logger.error(
            "Spawn can only be called on a fully constructed FlutterEngine");
        return null;
      }
    }
    engines.add(engine);
    // Each engine gets a listener that refers back to this group.
    engine.engineListeners.add(new EngineListener(this, engine));
    return engine;
  }
}
