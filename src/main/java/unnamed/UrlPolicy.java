package unnamed;

import java.net.URI;

/**
 * Decides which login URLs may be opened: only https URLs on the server's host and port.
 */
public final class UrlPolicy {

  public static boolean isAllowed(String url, String server) {
    try {
      URI target = new URI(url);
      URI base = new URI(server);
      return "https".equalsIgnoreCase(target.getScheme())
          && target.getHost() != null
          && target.getHost().equalsIgnoreCase(base.getHost())
          && port(target) == port(base);
    } catch (Exception error) {
      return false;
    }
  }

  // The port a URI names, or the default port of its scheme when it names none.
  private static int port(URI uri) {
    if (uri.getPort() != -1) {
      return uri.getPort();
    }
    return "http".equalsIgnoreCase(uri.getScheme()) ? 80 : 443;
  }
}
