package unnamed;

/**
 * Answers the calls that arrive on a method channel, each through its callback.
 */
public interface MethodHandler {
  void handleMethodCall(MethodCall call, UpdateCallback callback);
}
