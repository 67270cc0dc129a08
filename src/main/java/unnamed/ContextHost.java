package unnamed;

import android.app.Activity;
import android.os.Bundle;

/**
 * The activity that hosts the Dart app: it makes its engine when created and destroys it with
 * the activity.
 */
public class ContextHost extends Activity {

  public FlutterEngineImpl engine;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    engine = new EngineGroup(this, null)
        .createEngine(new EngineConfig(this, null, null, null, true, false));
  }

  @Override
  protected void onDestroy() {
    engine.destroy();
    super.onDestroy();
  }
}
