package unnamed;

public final class LifecycleRegistry {
  // The lifecycle state: "STARTED" after ON_PAUSE, "CREATED" after ON_STOP.
  public String state;

  /**
   * Moves the state to the one the event leads to.
   */
  public final void handleEvent(Event event) {
    if (event == Event.ON_PAUSE) {
      this.state = "STARTED";
    } else {
      this.state = "CREATED";
    }
  }
}
