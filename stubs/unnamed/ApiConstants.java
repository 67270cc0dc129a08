// Stand-in for Google Play services' client constants (not available here): the lowest service
// version this client works with.
package unnamed;

public final class ApiConstants {
  public static final int minVersion = 12451000;
}
