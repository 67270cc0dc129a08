/*
 * Meant for a background thread: the read happens in run(), and either outcome goes back through
 * runOnUiThread, so the callback is answered only on the UI thread.
 */
package unnamed;

import com.jaldaria.demo.MainActivity;

/**
 * Reads one staged file off the UI thread and answers on the UI thread (SharedFileAnswer).
 */
public final class SharedFileReadTask implements Runnable {

  public final MainActivity activity;
  public final String share;
  public final String file;
  public final UpdateCallback callback;

  public SharedFileReadTask(MainActivity activity, String share, String file, UpdateCallback callback) {
    this.activity = activity;
    this.share = share;
    this.file = file;
    this.callback = callback;
  }

  @Override
  public final void run() {
    try {
      byte[] bytes = DocumentInbox.readSharedFile(activity, share, file);
      activity.runOnUiThread(new SharedFileAnswer(callback, bytes, null));
    } catch (Exception error) {
      // Any exception becomes a device_error answer with its message, which can be null.
      activity.runOnUiThread(new SharedFileAnswer(callback, null, error.getMessage()));
    }
  }
}
