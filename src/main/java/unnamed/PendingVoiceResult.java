package unnamed;

/**
 * The caller waiting for a voice chat to start.
 */
public final class PendingVoiceResult {

  public final UpdateCallback handler;

  public PendingVoiceResult(UpdateCallback handler) {
    this.handler = handler;
  }
}
