package unnamed;

import java.util.Map;

/**
 * One method channel call: the method name and its arguments.
 */
public final class MethodCall {

  public final String method;
  public final Object arguments;

  public MethodCall(int kind, String method, Object arguments) {
    this.method = method;
    this.arguments = arguments;
  }

  /** The value under key when the arguments are a Map; null when absent. */
  public final Object argument(String key) {
    if (arguments == null) {
      return null;
    }
    return ((Map) arguments).get(key);
  }
}
