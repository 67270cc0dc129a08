package unnamed;

/**
 * Holds the engine state that every engine of this process shares.
 */
public final class EngineInjector {
  private static final EngineInjector INSTANCE = new EngineInjector();

  public final EngineState state;

  private EngineInjector() {
    this.state = new EngineState();
  }

  public static EngineInjector current() {
    return INSTANCE;
  }
}
