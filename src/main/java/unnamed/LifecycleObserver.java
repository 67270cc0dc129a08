package unnamed;

/**
 * Counts the resumed and started activities; ActionRunnable kind 5 pauses and stops the registry
 * when the counts reach zero.
 */
public final class LifecycleObserver {
  public final LifecycleRegistry registry = new LifecycleRegistry();
  public int resumedCount;
  public int startedCount;
  public boolean paused;
  public boolean stopped;
}
