package unnamed;

import android.view.WindowInsets;

public final class Api30WindowInsetsImpl extends Api29WindowInsetsImpl {
  // Read by WindowInsetsCompat to initialize this class; not a constant, so the read does.
  public static int api30Marker;

  public Api30WindowInsetsImpl(WindowInsetsCompat host, WindowInsets insets) {
    super(host, insets);
  }
}
