// Stand-in for Google Play services' activity update request (not available here): it
// carries the calling context's attribution tag.
package unnamed;

public final class ActivityRequestConfig {

  public String contextTag;

  // The service stand-in reports when a test fires it, so nothing else is kept.
  public ActivityRequestConfig(
      long intervalMillis,
      boolean second,
      Object third,
      Object fourth,
      Object fifth,
      boolean sixth,
      Object seventh,
      long eighth,
      String contextTag) {
    this.contextTag = contextTag;
  }
}
