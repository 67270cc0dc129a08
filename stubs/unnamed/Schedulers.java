// Stand-in for Google Play services' task executors (not available here): DEFAULT is the main
// thread.
package unnamed;

import android.os.Looper;

public final class Schedulers {
  public static final Scheduler DEFAULT = new Scheduler(Looper.getMainLooper());
}
