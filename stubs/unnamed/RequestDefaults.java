// Stand-in for Google Play services' default API options (not available here).
package unnamed;

public final class RequestDefaults {
  public static final ClientOptions options = new ClientOptions();
}
