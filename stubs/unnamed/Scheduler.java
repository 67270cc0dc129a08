// Stand-in for Google Play services' task executor (not available here): runs work on a looper's
// thread.
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class Scheduler implements Executor {

  public final Handler handler;

  public Scheduler(Looper looper) {
    this.handler = new Handler(looper);
  }

  @Override
  public final void execute(Runnable work) {
    this.handler.post(work);
  }
}
