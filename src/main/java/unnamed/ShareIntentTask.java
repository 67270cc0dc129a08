package unnamed;

import android.content.Intent;

import com.jaldaria.demo.MainActivity;

/**
 * Stages a share intent off the UI thread. On success "shareAvailable" goes to the Dart side
 * (ActionRunnable kind 2); on failure the message is shown to the user (StatusRunnable with this
 * kind).
 */
public final class ShareIntentTask implements Runnable {

  public final MainActivity activity;
  public final Intent intent;
  public final int kind;

  public ShareIntentTask(MainActivity activity, Intent intent, int kind) {
    this.activity = activity;
    this.intent = intent;
    this.kind = kind;
  }

  @Override
  public final void run() {
    try {
      DocumentInbox.stageSharedIntent(activity, intent);
      activity.runOnUiThread(new ActionRunnable(2, activity));
    } catch (Exception error) {
      activity.runOnUiThread(new StatusRunnable(activity, error.getMessage(), kind));
    }
  }
}
