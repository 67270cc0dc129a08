/*
 * The same wrapper as the API 28 one; construction passes straight up.
 */
package unnamed;

import android.view.WindowInsets;

public class Api29WindowInsetsImpl extends Api28WindowInsetsImpl {
  public Api29WindowInsetsImpl(WindowInsetsCompat host, WindowInsets insets) {
    super(host, insets);
  }
}
