/*
 * Adds nothing to the API 21 wrapper; it passes host and insets up.
 */
package unnamed;

import android.view.WindowInsets;

public class Api28WindowInsetsImpl extends Api21WindowInsetsImpl {
  public Api28WindowInsetsImpl(WindowInsetsCompat host, WindowInsets insets) {
    super(host, insets);
  }
}
