package unnamed;

/**
 * The parent handle of a job that has a parent: getJob() is that parent.
 */
public final class ParentLink implements JobLink, ParentHandle {
  public final JobBase job;

  public ParentLink(JobBase job) {
    this.job = job;
  }

  @Override
  public final JobBase getJob() {
    return this.job;
  }
}
