// Stand-in for Google Play services' task completion listener (not available here).
package unnamed;

public interface RecognitionListener {
  void onRecognitionResult(RecognitionResult result);
}
