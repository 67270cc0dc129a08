// Stand-in for Google Play services' completion listener wrapper (not available here): told of a
// completed task, it runs the listener with that task on its scheduler.
package unnamed;

public final class ResultObserver implements RecognitionListener, Runnable {

  public final Scheduler scheduler;
  public final RecognitionListener listener;
  public RecognitionResult result;

  public ResultObserver(Scheduler scheduler, RecognitionListener listener) {
    this.scheduler = scheduler;
    this.listener = listener;
  }

  @Override
  public final void onRecognitionResult(RecognitionResult result) {
    this.result = result;
    this.scheduler.execute(this);
  }

  @Override
  public final void run() {
    this.listener.onRecognitionResult(this.result);
  }
}
