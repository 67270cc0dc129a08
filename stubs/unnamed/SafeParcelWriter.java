// Stand-in for Google Play services' safe-parcel writer (not available here): an object is a
// header (its id, then its length) followed by fields, each its number, its length and its data,
// so a reader can skip fields it does not know.
package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public final class SafeParcelWriter {

  /**
   * Writes the id and room for the length; the returned position is where the length goes.
   */
  public static int beginHeader(Parcel parcel, int id) {
    parcel.writeInt(id);
    int start = parcel.dataPosition();
    parcel.writeInt(0);
    return start;
  }

  /**
   * Writes the length of everything after the length itself.
   */
  public static void finishHeader(Parcel parcel, int start) {
    int end = parcel.dataPosition();
    parcel.setDataPosition(start);
    parcel.writeInt(end - start - 4);
    parcel.setDataPosition(end);
  }

  /**
   * A null list is left out.
   */
  public static void writeList(Parcel parcel, int field, List list) {
    if (list == null) {
      return;
    }
    int start = beginHeader(parcel, field);
    parcel.writeTypedList((List<Parcelable>) list);
    finishHeader(parcel, start);
  }

  /**
   * A null bundle is left out.
   */
  public static void writeBundle(Parcel parcel, int field, Bundle bundle) {
    if (bundle == null) {
      return;
    }
    int start = beginHeader(parcel, field);
    parcel.writeBundle(bundle);
    finishHeader(parcel, start);
  }
}
