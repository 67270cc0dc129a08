package unnamed;

public final class DecodeOptions {
  // Degrees to rotate the decoded bitmap by.
  public int rotation;
  // Mirror the decoded bitmap horizontally.
  public boolean flip;
}
