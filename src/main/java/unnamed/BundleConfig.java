package unnamed;

/**
 * Where the Dart app's bundle lies among the app's assets.
 */
public final class BundleConfig {
  public final String bundlePath = "flutter_assets";
}
