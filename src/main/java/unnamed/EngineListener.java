package unnamed;

/**
 * Takes a destroyed engine out of the group that created it.
 */
public final class EngineListener {

  public final EngineGroup group;
  public final FlutterEngineImpl engine;

  public EngineListener(EngineGroup group, FlutterEngineImpl engine) {
    this.group = group;
    this.engine = engine;
  }

  public final void onEngineDestroyed() {
    group.engines.remove(engine);
  }
}
