package unnamed;

import android.util.Log;

public abstract class Log2 {
  public static void report(String message) {
    Log.e("augentor", message);
  }

  /**
   * Logs a warning with the value after the message, for example "Invalid byte order: null".
   */
  public static void warn(Object value, String message) {
    Log.w("augentor", message + value);
  }
}
