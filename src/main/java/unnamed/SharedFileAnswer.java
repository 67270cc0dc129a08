package unnamed;

/**
 * Answers a "readSharedFile" call on the UI thread: success with the bytes, or "device_error"
 * with the message.
 */
public final class SharedFileAnswer implements Runnable {

  public final UpdateCallback callback;
  public final byte[] bytes;
  public final String message;

  public SharedFileAnswer(UpdateCallback callback, byte[] bytes, String message) {
    this.callback = callback;
    this.bytes = bytes;
    this.message = message;
  }

  @Override
  public final void run() {
    if (bytes == null) {
      callback.error("device_error", message, null);
      return;
    }
    callback.success(bytes);
  }
}
