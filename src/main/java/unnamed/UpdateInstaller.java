package unnamed;

import com.jaldaria.demo.MainActivity;

import java.util.Map;

/**
 * Starts one update at a time: the APK at arguments' "url" is downloaded on the "update-download"
 * thread and then handed to the package installer (UpdateTask).
 */
public final class UpdateInstaller {

  public static void install(MainActivity activity, Map arguments, UpdateCallback callback) {
    // Thrown, so the handler answers it as "device_error" like its other refusals.
    if (UpdateState.inProgress) {
      throw new IllegalStateException("Ein Update läuft bereits.");
    }
    String url = (String) arguments.get("url");
    UpdateState.inProgress = true;
    new Thread(new UpdateTask(0, activity, url, callback), "update-download").start();
  }
}
