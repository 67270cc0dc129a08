// Stand-in for Google Play services' task (not available here): completes once with success or
// failure, and tells its listeners when notified after that. A task made by TaskUtils.whenAll
// listens to its parts and completes when all of them have.
package unnamed;

import java.util.ArrayList;

public final class PendingTask implements RecognitionResult, RecognitionListener {

  public final ArrayList<RecognitionListener> listeners = new ArrayList<>();
  public final PendingTask[] parts;
  public boolean complete;
  public boolean success;

  public PendingTask(PendingTask[] parts) {
    this.parts = parts;
  }

  public final void complete(boolean success) {
    this.complete = true;
    this.success = success;
    notifyListeners();
  }

  @Override
  public final boolean isSuccess() {
    return this.complete && this.success;
  }

  /**
   * Each listener is told once, and only after the task has completed.
   */
  public final void notifyListeners() {
    if (!this.complete) {
      return;
    }
    while (!this.listeners.isEmpty()) {
      this.listeners.remove(0).onRecognitionResult(this);
    }
  }

  /**
   * A part completed: once all parts have, this task succeeds when all of them did.
   */
  @Override
  public final void onRecognitionResult(RecognitionResult result) {
    boolean allSucceeded = true;
    for (PendingTask part : this.parts) {
      if (!part.complete) {
        return;
      }
      allSucceeded &= part.success;
    }
    if (!this.complete) {
      complete(allSucceeded);
    }
  }
}
