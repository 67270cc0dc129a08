package unnamed;

/**
 * Whether an engine's activity is active; ActionRunnable kind 4 marks it inactive.
 */
public final class ActivityController {

  public boolean active;

  public final void update(boolean active) {
    this.active = active;
  }
}
