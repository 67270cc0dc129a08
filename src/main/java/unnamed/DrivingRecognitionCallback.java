/*
 * Handles the result of a request to start driving recognition, and ignores it when requestId no
 * longer matches DrivingRecognition.generation. A successful result is saved to preferences
 * synchronously, and the status map then goes to onSuccess. A failed result or a failed save
 * records the feature as disabled, cancels pending requests and sends a message to onError.
 */
package unnamed;

import android.content.Context;

import com.jaldaria.demo.DrivingRecognition;

import java.util.function.Consumer;

public final class DrivingRecognitionCallback implements RecognitionListener {

  public final Context context;
  public final Consumer onError;
  public final Consumer onSuccess;
  public final int requestId;

  public DrivingRecognitionCallback(int requestId, Context context, Consumer onError, Consumer onSuccess) {
    this.requestId = requestId;
    this.context = context;
    this.onError = onError;
    this.onSuccess = onSuccess;
  }

  @Override
  public final void onRecognitionResult(RecognitionResult result) {
    // Ignore results of requests that have been superseded
    if (this.requestId != DrivingRecognition.generation) {
      return;
    }
    // Any result for the current request ends the starting phase, whether it succeeded or failed.
    DrivingRecognition.starting = false;
    DrivingRecognition.active = result.isSuccess();
    // commit returns whether the write succeeded, so a failed save is treated like a failed start.
    boolean saved = context.getSharedPreferences("mobile-v2-driving", Context.MODE_PRIVATE)
        .edit()
        .putBoolean("enabled", DrivingRecognition.active)
        .putString("error", DrivingRecognition.active ? "" : "Erkennung konnte nicht gestartet werden · manuell öffnen")
        .commit();
    if (DrivingRecognition.active && saved) {
      java.util.HashMap status = DrivingRecognition.getStatus(context);
      onSuccess.accept(status);
      return;
    }
    // active can still be true here when only the save failed, so it is reset and enabled is
    // written as false.
    DrivingRecognition.active = false;
    context.getSharedPreferences("mobile-v2-driving", Context.MODE_PRIVATE).edit().putBoolean("enabled", false).apply();
    DrivingRecognition.cancelRequests(context);
    onError.accept("Erkennung konnte nicht gestartet werden. Die Fahrseite bleibt manuell verfügbar.");
  }
}
