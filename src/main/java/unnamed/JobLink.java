/*
 * Gives access to a job; ParentLink returns the parent it wraps.
 */
package unnamed;

public interface JobLink {
  JobBase getJob();
}
