// Stand-in for Google Play services' detected activity (not available here): one activity type
// and the confidence (0 to 100) that the user is doing it.
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class ActivityReading extends SafeParcelable {
  public static final Parcelable.Creator<ActivityReading> CREATOR = new SafeParcelCreator(22);

  private final int type;
  public final int confidence;

  public ActivityReading(int type, int confidence) {
    this.type = type;
    this.confidence = confidence;
  }

  public final int getType() {
    return this.type;
  }

  @Override
  public final void writeToParcel(Parcel parcel, int flags) {
    parcel.writeInt(this.type);
    parcel.writeInt(this.confidence);
  }
}
