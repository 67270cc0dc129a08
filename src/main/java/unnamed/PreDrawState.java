package unnamed;

public final class PreDrawState {
  // Set once drawing may go ahead.
  public boolean ready;
  // Set while a PreDrawListener still has to remove itself.
  public Object pending;
}
