// Stand-in for Google Play services' call removing activity transition updates (not available
// here): the PendingIntent they were registered with.
package unnamed;

import android.app.PendingIntent;

public final class RemoveActivityTransitions {

  public final PendingIntent pendingIntent;

  public RemoveActivityTransitions(int kind, PendingIntent pendingIntent) {
    this.pendingIntent = pendingIntent;
  }
}
