/*
 * Wraps the platform insets for a WindowInsetsCompat host; the later API-level subclasses reuse
 * this storage and comparison.
 */
package unnamed;

import android.view.WindowInsets;

import java.util.Objects;

/**
 * Holds the platform WindowInsets; equal when the held insets are equal.
 */
public class Api21WindowInsetsImpl extends WindowInsetsImpl {
  public final WindowInsets insets;

  public Api21WindowInsetsImpl(WindowInsetsCompat host, WindowInsets insets) {
    super(host);
    this.insets = insets;
  }

  @Override
  public boolean equals(Object o) {
    return super.equals(o) && Objects.equals(this.insets, ((Api21WindowInsetsImpl) o).insets);
  }

  @Override
  public int hashCode() {
    // Hashes only the insets: equal objects have equal insets, so they hash alike.
    return Objects.hashCode(this.insets);
  }
}
