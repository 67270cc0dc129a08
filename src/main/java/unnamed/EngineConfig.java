/*
 * Bundles the arguments of EngineGroup.createEngine into one immutable value. ContextHost, for
 * example, passes only its context and automaticallyRegister true, which leaves entrypoint,
 * initial route and plugins null and restoreState false.
 */
package unnamed;

import android.content.Context;

import java.util.List;

/**
 * What EngineGroup.createEngine makes an engine with; a null entrypoint means "main".
 */
public final class EngineConfig {

  public final Context context;
  public final DartEntrypoint entrypoint;
  public final String initialRoute;
  public final List plugins;
  public final boolean automaticallyRegister;
  public final boolean restoreState;

  public EngineConfig(
      Context context,
      DartEntrypoint entrypoint,
      String initialRoute,
      List plugins,
      boolean automaticallyRegister,
      boolean restoreState) {
    this.context = context;
    this.entrypoint = entrypoint;
    this.initialRoute = initialRoute;
    this.plugins = plugins;
    this.automaticallyRegister = automaticallyRegister;
    this.restoreState = restoreState;
  }
}
