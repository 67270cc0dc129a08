package unnamed;

/**
 * Whether an update download or install is running; set by UpdateInstaller, cleared on the UI
 * thread once the install call is answered.
 */
public final class UpdateState {
  public static volatile boolean inProgress;
}
