package unnamed;

import java.util.HashMap;

/**
 * A Map sized for few entries, created with its initial capacity.
 */
public final class CompactMap<K, V> extends HashMap<K, V> {
  public CompactMap(int capacity) {
    super(capacity);
  }
}
