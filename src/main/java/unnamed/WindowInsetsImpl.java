package unnamed;

import android.view.View;

/**
 * The base implementation behind a WindowInsetsCompat. It holds no platform insets, so two base
 * implementations are equal.
 */
public class WindowInsetsImpl {
  public final WindowInsetsCompat host;
  public WindowInsetsCompat rootInsets;
  public View rootView;

  public WindowInsetsImpl(WindowInsetsCompat host) {
    this.host = host;
  }

  public void setRootInsets(WindowInsetsCompat rootInsets) {
    this.rootInsets = rootInsets;
  }

  public void setRootView(View rootView) {
    this.rootView = rootView;
  }

  @Override
  public boolean equals(Object o) {
    return o != null && o.getClass() == getClass();
  }

  @Override
  public int hashCode() {
    return 0;
  }
}
