// Stand-in for Google Play services' task result (not available here): whether the task
// succeeded.
package unnamed;

public interface RecognitionResult {
  boolean isSuccess();
}
