// Stand-in for Google Play services' parcel creators (not available here): reads back what each
// parcel's writeToParcel wrote. Kinds: 20 TransitionEventList, 21 TransitionEvent,
// 22 ActivityReading, 23 ActivityRecognitionResult.
package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.location.ActivityRecognitionResult;

import java.util.ArrayList;

public final class SafeParcelCreator implements Parcelable.Creator {

  public final int kind;

  public SafeParcelCreator(int kind) {
    this.kind = kind;
  }

  @Override
  public final Object createFromParcel(Parcel parcel) {
    switch (this.kind) {
      case 20:
        // The header's id is read and dropped without any check, where the Play services reader
        // rejects an object header whose id it does not expect.
        parcel.readInt();
        int end = parcel.readInt() + parcel.dataPosition();
        ArrayList events = new ArrayList();
        Bundle extras = null;
        // Fields this reader does not know are skipped by their length.
        while (parcel.dataPosition() < end) {
          int field = parcel.readInt();
          int fieldEnd = parcel.readInt() + parcel.dataPosition();
          if (field == 1) {
            events = parcel.createTypedArrayList(TransitionEvent.CREATOR);
          } else if (field == 2) {
            extras = parcel.readBundle(SafeParcelCreator.class.getClassLoader());
          }
          parcel.setDataPosition(fieldEnd);
        }
        return new TransitionEventList(events, extras);
      case 21:
        return new TransitionEvent(parcel.readInt(), parcel.readInt(), parcel.readLong());
      case 22:
        return new ActivityReading(parcel.readInt(), parcel.readInt());
      default:
        return new ActivityRecognitionResult(
            parcel.createTypedArrayList(ActivityReading.CREATOR), parcel.readLong());
    }
  }

  @Override
  public final Object[] newArray(int size) {
    switch (this.kind) {
      case 20:
        return new TransitionEventList[size];
      case 21:
        return new TransitionEvent[size];
      case 22:
        return new ActivityReading[size];
      default:
        return new ActivityRecognitionResult[size];
    }
  }
}
