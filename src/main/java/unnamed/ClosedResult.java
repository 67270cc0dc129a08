/*
 * Wraps a Throwable cause as a Result; equals, hashCode and toString all delegate to that cause,
 * so ClosedResults with equal causes compare equal.
 */
package unnamed;

public final class ClosedResult extends Result {
  public final Throwable cause;

  public ClosedResult(Throwable cause) {
    this.cause = cause;
  }

  public final boolean equals(Object other) {
    if (other instanceof ClosedResult) {
      return this.cause.equals(((ClosedResult) other).cause);
    }
    return false;
  }

  public final int hashCode() {
    return this.cause.hashCode();
  }

  public final String toString() {
    return "Closed(" + this.cause + ')';
  }
}
