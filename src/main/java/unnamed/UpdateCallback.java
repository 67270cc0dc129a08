package unnamed;

/**
 * The answer to one channel call: exactly one of the three methods is called, once.
 */
public interface UpdateCallback {
  void success(Object result);

  void error(String code, String message, Object details);

  void notImplemented();
}
