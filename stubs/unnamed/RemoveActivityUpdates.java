// Stand-in for Google Play services' call removing activity updates (not available here): the
// PendingIntent they were registered with.
package unnamed;

import android.app.PendingIntent;

public final class RemoveActivityUpdates {

  public final int kind;
  public final PendingIntent pendingIntent;

  public RemoveActivityUpdates(int kind, PendingIntent pendingIntent) {
    this.kind = kind;
    this.pendingIntent = pendingIntent;
  }
}
