/*
 * The last level of the wrapper chain; it keeps the API 21 storage and equality.
 */
package unnamed;

import android.view.WindowInsets;

public final class Api30WindowInsetsImpl extends Api29WindowInsetsImpl {
  public Api30WindowInsetsImpl(WindowInsetsCompat host, WindowInsets insets) {
    super(host, insets);
  }
}
