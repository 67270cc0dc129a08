// Stand-in for Google Play services' activity transition (not available here): the transition to
// be told about, entering (0) or exiting (1).
package unnamed;

public final class ActivityFilter {

  // The service stand-in does not filter transitions, so nothing is kept.
  public ActivityFilter(int activityType, int transitionType) {}

  public static void checkTransitionType(int transitionType) {
    if (transitionType != 0 && transitionType != 1) {
      throw new IllegalArgumentException("Transition type " + transitionType + " is not valid.");
    }
  }
}
