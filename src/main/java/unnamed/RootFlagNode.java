package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * hasFlag is fixed at construction. It is true only if some ancestor, reached through ParentLink
 * handles, already reports hasFlag.
 */
public final class RootFlagNode extends JobBase {

    private final boolean isCompleted;

    @Override
    public final boolean hasFlag() {
        return this.isCompleted;
    }

    public RootFlagNode() {
        super(true);
        boolean isNew = true;
        attachParent(null);
        AtomicReferenceFieldUpdater handles = JobBase.PARENT_HANDLE;
        ParentHandle state = (ParentHandle) handles.get(this);
        JobLink asChild = null;
        // Only a ParentLink handle leads to a parent job. Any other handle ends the search with
        // false.
        if (state instanceof ParentLink) {
            asChild = (ParentLink) state;
        }
        if (asChild != null) {
            JobBase node = asChild.getJob();
            // Walk up the parent chain until a job with the flag is found
            while (true) {
                // The first flagged ancestor ends the walk with true. A job whose handle is not a
                // ParentLink ends it with false.
                if (node.hasFlag()) {
                    this.isCompleted = isNew;
                    return;
                }
                ParentHandle state2 = (ParentHandle) handles.get(node);
                asChild = null;
                if (state2 instanceof ParentLink) {
                    asChild = (ParentLink) state2;
                }
                if (asChild == null) {
                    break;
                }
                node = asChild.getJob();
            }
        }
        isNew = false;
        this.isCompleted = isNew;
    }
}
