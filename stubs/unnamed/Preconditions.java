// Stand-in for Google Play services' argument checks (not available here); BaseTask extends it.
package unnamed;

public class Preconditions {

  public static Object checkNotNull(Object value, Object message) {
    if (value == null) {
      throw new NullPointerException(String.valueOf(message));
    }
    return value;
  }

  public static Object requireNotNull(Object value) {
    if (value == null) {
      throw new NullPointerException("null reference");
    }
    return value;
  }
}
