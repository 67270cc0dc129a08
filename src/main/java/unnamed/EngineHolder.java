package unnamed;

/**
 * The shared engine state, handed to ActionRunnable kind 1.
 */
public final class EngineHolder {

  public final EngineState engine;

  public EngineHolder(EngineState engine) {
    this.engine = engine;
  }
}
