/*
 * Builds a JobBase with no parent and fixes hasFlag once in the constructor. It follows ParentLink
 * handles upward from this job and stores true as soon as a job there reports hasFlag.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class RootFlagNode extends JobBase {

    private final boolean hasFlag;

    @Override
    public final boolean hasFlag() {
        return this.hasFlag;
    }

    public RootFlagNode() {
        super(true);
        attachParent(null);
        AtomicReferenceFieldUpdater handles = JobBase.PARENT_HANDLE;
        // The parent handle is read through JobBase's shared atomic field updater. Only a
        // ParentLink leads further up.
        ParentHandle handle = (ParentHandle) handles.get(this);
        JobLink link = null;
        if (handle instanceof ParentLink) {
            link = (ParentLink) handle;
        }
        if (link != null) {
            JobBase node = link.getJob();
            // Walk up the parent chain until a job with the flag is found
            while (true) {
                // The first job in the chain whose hasFlag is true ends the walk with true. A
                // handle that is not a ParentLink ends it with false.
                if (node.hasFlag()) {
                    this.hasFlag = true;
                    return;
                }
                ParentHandle parentHandle = (ParentHandle) handles.get(node);
                link = null;
                if (parentHandle instanceof ParentLink) {
                    link = (ParentLink) parentHandle;
                }
                if (link == null) {
                    break;
                }
                node = link.getJob();
            }
        }
        this.hasFlag = false;
    }
}
