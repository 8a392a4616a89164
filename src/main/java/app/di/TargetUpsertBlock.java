package app.di;

import java.util.Iterator;

import locking.LockGuard;
import transport.Target;

/**
 * ButtonStateObserver's other role, with SchedulerDependencies as receiver: a library's event
 * store internals, left out of the build.
 */
public final class TargetUpsertBlock implements LockGuard.Block {
    public final Object receiver;

    public TargetUpsertBlock(Object receiver) {
        this.receiver = receiver;
    }

    @Override
    public final Object execute() {
        SchedulerDependencies schedulerDependencies = (SchedulerDependencies) this.receiver;
        Iterator<Target> it = schedulerDependencies.store.loadTargets().iterator();
        while (it.hasNext()) {
            // Every stored target is upserted into the tracker with group 1.
            schedulerDependencies.tracker.upsert(it.next(), 1);
        }
        return null;
    }
}
