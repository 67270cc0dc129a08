package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public abstract class JobBase {
  public static final AtomicReferenceFieldUpdater<JobBase, ParentHandle> PARENT_HANDLE =
      AtomicReferenceFieldUpdater.newUpdater(JobBase.class, ParentHandle.class, "parentHandle");

  public final boolean active;
  private volatile ParentHandle parentHandle;

  public JobBase(boolean active) {
    this.active = active;
  }

  public abstract boolean hasFlag();

  /**
   * Links this job to its parent through a ParentLink handle. A null parent sets no link, so the
   * handle stays null.
   */
  public final void attachParent(JobBase parent) {
    if (parent != null) {
      PARENT_HANDLE.set(this, new ParentLink(parent));
    }
  }
}
