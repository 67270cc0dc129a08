package unnamed;

/**
 * What a job keeps in its parent handle field (JobBase.PARENT_HANDLE).
 */
public interface ParentHandle {
}
