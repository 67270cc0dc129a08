package unnamed;

import com.jaldaria.demo.MainActivity;

/**
 * The running MainActivity, as the voice chat service reaches it.
 */
public final class ActivityHolder {

  public final MainActivity activity;

  public ActivityHolder(MainActivity activity) {
    this.activity = activity;
  }
}
