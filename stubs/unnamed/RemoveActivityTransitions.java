// Stand-in for Google Play services' call removing activity transition updates (not available
// here): the PendingIntent they were registered with.
package unnamed;

import android.app.PendingIntent;

public final class RemoveActivityTransitions {

  public final int kind;
  public final PendingIntent pendingIntent;

  public RemoveActivityTransitions(int kind, PendingIntent pendingIntent) {
    this.kind = kind;
    this.pendingIntent = pendingIntent;
  }
}
