// Stand-in for Google Play services' client settings (not available here): only the defaults.
package unnamed;

public final class ClientSettings {
  public static final ClientSettings DEFAULT = new ClientSettings();
}
