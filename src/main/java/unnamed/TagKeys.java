package unnamed;

public abstract class TagKeys {
  // A view tag key; tag keys are ids in the app's resource range.
  public static final int key = 0x7f0a0001;
}
