package unnamed;

import android.util.Log;

public abstract class Logger {
  /**
   * Stops the caller: the message becomes an IllegalArgumentException.
   */
  public static void fail(String message) {
    throw new IllegalArgumentException(message);
  }

  public static void error(String message) {
    Log.e("augentor", message);
  }

  /**
   * Logs a warning with the value after the message, for example "Invalid byte order: null".
   */
  public static void warn(Object value, String message) {
    Log.w("augentor", message + value);
  }
}
