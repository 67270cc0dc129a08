package unnamed;

import com.jaldaria.demo.MainActivity;

import java.util.function.Consumer;

/**
 * Answers the waiting setDrivingDetection call: kind 0 with the status map, kind 1 with the error
 * message. Either way the activity no longer holds the callback.
 */
public final class CallbackConsumer implements Consumer {

  public final MainActivity activity;
  public final UpdateCallback callback;
  public final int kind;

  public CallbackConsumer(MainActivity activity, UpdateCallback callback, int kind) {
    this.activity = activity;
    this.callback = callback;
    this.kind = kind;
  }

  @Override
  public final void accept(Object value) {
    this.activity.drivingCallback = null;
    if (this.kind == 0) {
      this.callback.success(value);
      return;
    }
    this.callback.error("driving_error", (String) value, null);
  }
}
