// Stand-in for Google Play services' activity transition event (not available here): the activity,
// whether it was entered (0) or exited (1), and when, in nanoseconds of elapsed realtime.
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class TransitionEvent extends SafeParcelable {
  public static final Parcelable.Creator<TransitionEvent> CREATOR = new SafeParcelCreator(21);

  public final int activityType;
  public final int transitionType;
  public final long timestamp;

  public TransitionEvent(int activityType, int transitionType, long timestamp) {
    this.activityType = activityType;
    this.transitionType = transitionType;
    this.timestamp = timestamp;
  }

  /**
   * TransitionEventList compares its events, so equal events are equal.
   */
  public final boolean equals(Object obj) {
    if (!(obj instanceof TransitionEvent)) {
      return false;
    }
    TransitionEvent other = (TransitionEvent) obj;
    return this.activityType == other.activityType
        && this.transitionType == other.transitionType
        && this.timestamp == other.timestamp;
  }

  public final int hashCode() {
    return java.util.Objects.hash(this.activityType, this.transitionType, this.timestamp);
  }

  @Override
  public final void writeToParcel(Parcel parcel, int flags) {
    parcel.writeInt(this.activityType);
    parcel.writeInt(this.transitionType);
    parcel.writeLong(this.timestamp);
  }
}
