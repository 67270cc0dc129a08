// Stand-in for Google Play services' activity update request (not available here): how often to
// report the current activity, and the calling context's attribution tag.
package unnamed;

public final class ActivityRequestConfig {

  public final long intervalMillis;
  public String contextTag;

  // The other values the app passes (true, nulls, false, 0) are not kept.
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
    this.intervalMillis = intervalMillis;
    this.contextTag = contextTag;
  }
}
