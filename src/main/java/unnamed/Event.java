/*
 * The two events LifecycleRegistry handles; any value but ON_PAUSE counts as ON_STOP.
 */
package unnamed;

public enum Event {
  ON_PAUSE,
  ON_STOP
}
