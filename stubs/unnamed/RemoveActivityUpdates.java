// Stand-in for Google Play services' call removing activity updates (not available here): the
// PendingIntent they were registered with.
package unnamed;

import android.app.PendingIntent;

public final class RemoveActivityUpdates {

  public final PendingIntent pendingIntent;

  public RemoveActivityUpdates(int kind, PendingIntent pendingIntent) {
    this.pendingIntent = pendingIntent;
  }
}
