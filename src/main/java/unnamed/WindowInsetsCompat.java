/*
 * Wraps platform WindowInsets in an implementation chosen once by SDK level. Instances are
 * compared and hashed by that implementation.
 */
package unnamed;

import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

import java.util.Objects;

public final class WindowInsetsCompat {

  public static WindowInsetsCompat applyToView(View view, WindowInsets insets) {
    WindowInsetsCompat windowInsetsCompat =
        new WindowInsetsCompat(Objects.requireNonNull(insets));
    // Root insets and root view are filled in only for a view attached to a window. Otherwise the
    // wrapper carries the raw insets alone.
    if (view != null && view.isAttachedToWindow()) {
      WindowInsetsCompat previousWindowInsets = WindowInsetsHelper.getRootInsets(view);
      WindowInsetsImpl windowInsetsImpl = windowInsetsCompat.impl;
      windowInsetsImpl.setRootInsets(previousWindowInsets);
      windowInsetsImpl.setRootView(view.getRootView());
    }
    return windowInsetsCompat;
  }

  @Override
  public final boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof WindowInsetsCompat)) {
      return false;
    }
    WindowInsetsCompat other = (WindowInsetsCompat) o;
    return Objects.equals(impl, other.impl);
  }

  @Override
  public final int hashCode() {
    final WindowInsetsImpl impl = this.impl;
    return impl == null ? 0 : impl.hashCode();
  }

  public final WindowInsetsImpl impl;

  public WindowInsetsCompat(WindowInsets windowInsets) {
    // Checks run from the newest API down, so each device gets the most specific implementation: R
    // uses Api30, Q uses Api29, P uses Api28, and anything older uses Api21.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      this.impl = new Api30WindowInsetsImpl(this, windowInsets);
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      this.impl = new Api29WindowInsetsImpl(this, windowInsets);
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      this.impl = new Api28WindowInsetsImpl(this, windowInsets);
    } else {
      this.impl = new Api21WindowInsetsImpl(this, windowInsets);
    }
  }

  public WindowInsetsCompat() {
    // Builds an implementation without any platform insets.
    this.impl = new WindowInsetsImpl(this);
  }
}
