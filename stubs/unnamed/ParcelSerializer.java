// Stand-in for Google Play services' parcel serializer (not available here): a parcel from the
// bytes Parcel.marshall gave.
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelSerializer {

  public static Object fromBytes(byte[] bytes, Parcelable.Creator creator) {
    Parcel parcel = Parcel.obtain();
    try {
      parcel.unmarshall(bytes, 0, bytes.length);
      parcel.setDataPosition(0);
      return creator.createFromParcel(parcel);
    } finally {
      parcel.recycle();
    }
  }
}
