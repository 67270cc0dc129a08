package unnamed;

import android.widget.Toast;

import com.jaldaria.demo.MainActivity;

/**
 * Shows a status message to the user as a long Toast; run on the UI thread. The kind tells who
 * posted it (4 a failed share, 5 the voice chat).
 */
public final class StatusRunnable implements Runnable {

  public final MainActivity activity;
  public final String message;
  public final int kind;

  public StatusRunnable(MainActivity activity, String message, int kind) {
    this.activity = activity;
    this.message = message;
    this.kind = kind;
  }

  @Override
  public final void run() {
    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
  }
}
