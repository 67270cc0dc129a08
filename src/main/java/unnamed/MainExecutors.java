/*
 * Supplies the executor that runs tasks on a context's main thread.
 */
package unnamed;

import android.content.Context;

import java.util.concurrent.Executor;

public abstract class MainExecutors {
  public static Executor mainExecutor(Context context) {
    return context.getMainExecutor();
  }
}
