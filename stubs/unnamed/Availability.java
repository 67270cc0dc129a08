// Stand-in for Google Play services' availability check (not available here): the service is
// there when its package is installed at minVersion or later.
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.common.ConnectionResult;

public final class Availability {
  public static final Availability INSTANCE = new Availability();

  public final int isAvailable(Context context, int minVersion) {
    try {
      long version = context.getPackageManager()
          .getPackageInfo("com.google.android.gms", 0)
          .getLongVersionCode();
      return version >= minVersion ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
    } catch (PackageManager.NameNotFoundException e) {
      return ConnectionResult.SERVICE_MISSING;
    }
  }
}
