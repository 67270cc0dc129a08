// Stand-in for Google Play services' activity update request (not available here): how often to
// report the current activity, and the calling context's attribution tag.
package unnamed;

import android.os.WorkSource;

public final class ActivityRequestConfig {

  public final long intervalMillis;
  public final boolean triggerUpdate;
  public final WorkSource workSource;
  public final String tag;
  public final int[] activityTypes;
  public final boolean sensorData;
  public final String accountName;
  public final long contextId;
  public String contextTag;

  public ActivityRequestConfig(
      long intervalMillis,
      boolean triggerUpdate,
      WorkSource workSource,
      String tag,
      int[] activityTypes,
      boolean sensorData,
      String accountName,
      long contextId,
      String contextTag) {
    this.intervalMillis = intervalMillis;
    this.triggerUpdate = triggerUpdate;
    this.workSource = workSource;
    this.tag = tag;
    this.activityTypes = activityTypes;
    this.sensorData = sensorData;
    this.accountName = accountName;
    this.contextId = contextId;
    this.contextTag = contextTag;
  }
}
