/*
 * Immutable parcelable list of TransitionEvents whose timestamps must not decrease, plus an
 * optional extras Bundle. The constructor checks the order and wraps the list read-only.
 * writeToParcel writes the list and the extras as fields 1 and 2 inside a SafeParcel header.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class TransitionEventList extends SafeParcelable {
  public static final Parcelable.Creator<TransitionEventList> CREATOR = new SafeParcelCreator(20);
  public final List transitionEvents;
  public Bundle extras;

  public TransitionEventList(ArrayList events, Bundle extras) {
    Preconditions.checkNotNull(
        events,
        "transitionEvents list can't be null.");
    if (!events.isEmpty()) {
      // Equal neighbouring timestamps pass: 5, 5, 7 is accepted, but 5, 7, 6 throws with ts1=6 and
      // ts2=7.
      for (int i = 1; i < events.size(); i++) {
        long timestamp = ((TransitionEvent) events.get(i)).timestamp;
        long previousTimestamp = ((TransitionEvent) events.get(i - 1)).timestamp;
        if (timestamp < previousTimestamp) {
          throw new IllegalArgumentException(String.format("Transition out of order: ts1=%d, ts2=%d", timestamp, previousTimestamp));
        }
      }
    }
    // The wrapper is a read-only view of the caller's ArrayList, not a copy.
    this.transitionEvents = Collections.unmodifiableList(events);
    this.extras = extras;
  }

  public final boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || TransitionEventList.class != obj.getClass()) {
      return false;
    }
    // Extras are left out of both equality and the hash.
    return this.transitionEvents.equals(((TransitionEventList) obj).transitionEvents);
  }

  public final int hashCode() {
    return this.transitionEvents.hashCode();
  }

  @Override
  public final void writeToParcel(Parcel parcel, int flags) {
    Preconditions.requireNotNull(parcel);
    int headerStart = SafeParcelWriter.beginHeader(parcel, 20293);
    SafeParcelWriter.writeList(parcel, 1, this.transitionEvents);
    SafeParcelWriter.writeBundle(parcel, 2, this.extras);
    SafeParcelWriter.finishHeader(parcel, headerStart);
  }
}
