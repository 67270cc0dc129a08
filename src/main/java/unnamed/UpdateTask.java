package unnamed;

import android.content.Intent;
import android.net.Uri;

import com.jaldaria.demo.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Kind 0 (background thread) downloads url to cacheDir/updates/augentor-dev.apk, the file that
 * UpdateProvider serves, then posts kind 1 to the UI thread. Kind 1 starts the package installer on
 * the provider's URI and answers success. Any failure posts ActionRunnable kind 0, which answers
 * "update_failed".
 */
public final class UpdateTask implements Runnable {

  public final int kind;
  public final MainActivity activity;
  public final String url;
  public final UpdateCallback callback;

  public UpdateTask(int kind, MainActivity activity, String url, UpdateCallback callback) {
    this.kind = kind;
    this.activity = activity;
    this.url = url;
    this.callback = callback;
  }

  @Override
  public final void run() {
    try {
      if (kind == 0) {
        File dir = new File(activity.getCacheDir(), "updates");
        dir.mkdirs();
        File target = new File(dir, "augentor-dev.apk");
        // Written to a temporary file first, so the served APK is never a partial download.
        File temporary = new File(dir, "augentor-dev.apk.tmp");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream input = connection.getInputStream();
            FileOutputStream output = new FileOutputStream(temporary)) {
          byte[] buffer = new byte[64 * 1024];
          int read;
          while ((read = input.read(buffer)) != -1) {
            output.write(buffer, 0, read);
          }
          output.getFD().sync();
        } finally {
          connection.disconnect();
        }
        if (!temporary.renameTo(target)) {
          throw new IOException("Update konnte nicht gesichert werden.");
        }
        activity.runOnUiThread(new UpdateTask(1, activity, url, callback));
        return;
      }
      Uri uri = Uri.parse("content://" + activity.getPackageName() + ".updates/augentor-dev.apk");
      activity.startActivity(new Intent(Intent.ACTION_VIEW)
          .setDataAndType(uri, "application/vnd.android.package-archive")
          .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
      UpdateState.inProgress = false;
      callback.success(null);
    } catch (Exception error) {
      activity.runOnUiThread(new ActionRunnable(0, callback));
    }
  }
}
