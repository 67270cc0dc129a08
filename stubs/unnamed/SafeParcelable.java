// Stand-in for Google Play services' safe-parcelable base (not available here): the Parcelable
// that its parcels extend.
package unnamed;

import android.os.Parcelable;

public abstract class SafeParcelable implements Parcelable {

  @Override
  public int describeContents() {
    return 0;
  }
}
