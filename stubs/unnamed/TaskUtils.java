// Stand-in for Google Play services' task helpers (not available here).
package unnamed;

public final class TaskUtils {

  /**
   * A task that completes when all the given tasks have; at once when there are none.
   */
  public static PendingTask whenAll(PendingTask... tasks) {
    PendingTask all = new PendingTask(tasks);
    all.onRecognitionResult(all);
    for (PendingTask task : tasks) {
      task.listeners.add(all);
      task.notifyListeners();
    }
    return all;
  }
}
