// Stand-in for Google Play services' activity recognition client and the service behind it (not
// available here): submit hands the call's body to the service, which keeps the PendingIntent
// registered for activity transitions and for activity updates in registry, and drops it on the
// matching removal. A test, acting as the service, reads registry to fire the PendingIntent.
package unnamed;

import android.app.PendingIntent;
import android.content.Context;

import java.util.HashMap;

public final class RecognitionClient {
  public static final ApiBinding API = new ApiBinding(null, null, 0);
  /** "transitions" and "updates": the PendingIntent each is registered with. */
  public static final HashMap<String, PendingIntent> registry = new HashMap<>();

  public final String contextTag;

  public RecognitionClient(
      Context context, ApiBinding api, ClientOptions options, ClientSettings settings) {
    this.contextTag = context.getAttributionTag();
  }

  /**
   * The returned task completes, successfully, once the service has taken the call.
   */
  public final PendingTask submit(int method, RequestBuilder call) {
    Object body = call.body;
    if (body instanceof RemoveActivityTransitions) {
      registry.remove("transitions", ((RemoveActivityTransitions) body).pendingIntent);
    } else if (body instanceof RemoveActivityUpdates) {
      registry.remove("updates", ((RemoveActivityUpdates) body).pendingIntent);
    } else {
      ApiBinding binding = (ApiBinding) body;
      registry.put(
          binding.request instanceof ActivityRequest ? "transitions" : "updates",
          binding.pendingIntent);
    }
    PendingTask task = new PendingTask(new PendingTask[0]);
    task.complete(true);
    return task;
  }
}
