package unnamed;

/**
 * A Dart function to run, by name, in the app's main library of the bundle.
 */
public final class DartEntrypoint {

  public final String bundlePath;
  public final String entrypoint;
  // No library is named: the entrypoint is looked up in the main library.
  public final String libraryUri;

  public DartEntrypoint(String bundlePath, String name) {
    this.bundlePath = bundlePath;
    this.entrypoint = name;
    this.libraryUri = null;
  }
}
