// Stand-in for Google Play services' activity transition (not available here): an activity type
// and the transition, entering (0) or exiting (1), to be told about.
package unnamed;

public final class ActivityFilter {

  public final int activityType;
  public final int transitionType;

  public ActivityFilter(int activityType, int transitionType) {
    this.activityType = activityType;
    this.transitionType = transitionType;
  }

  public static void checkTransitionType(int transitionType) {
    if (transitionType != 0 && transitionType != 1) {
      throw new IllegalArgumentException("Transition type " + transitionType + " is not valid.");
    }
  }
}
