package unnamed;

import android.view.View;
import android.view.WindowInsets;

public abstract class WindowInsetsHelper {
  /**
   * The view's root window insets, wrapped, or null when the view has none.
   */
  public static WindowInsetsCompat getRootInsets(View view) {
    WindowInsets insets = view.getRootWindowInsets();
    if (insets == null) {
      return null;
    }
    return new WindowInsetsCompat(insets);
  }
}
