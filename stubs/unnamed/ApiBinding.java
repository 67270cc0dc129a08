// Stand-in for Google Play services' API handle and registration call (not available here):
// RecognitionClient.API names the activity recognition API; a registration binds a request to the
// PendingIntent that the service fires with its results.
package unnamed;

import android.app.PendingIntent;

public final class ApiBinding {

  public final Object request;
  public final PendingIntent pendingIntent;

  public ApiBinding(Object request, PendingIntent pendingIntent, int kind) {
    this.request = request;
    this.pendingIntent = pendingIntent;
  }
}
