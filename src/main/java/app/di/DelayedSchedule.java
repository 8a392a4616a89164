/*
 * Lock-guarded block that sets the target's next call time in the event store to the coordinator
 * clock's current time plus a delay.
 */
package app.di;

import locking.LockGuard;
import transport.Target;

public final class DelayedSchedule implements LockGuard.Block {
    public final UploadCoordinator coordinator;
    public final Target target;
    public final long delay;

    public DelayedSchedule(UploadCoordinator coordinator, Target target, long delay) {
        this.coordinator = coordinator;
        this.target = target;
        this.delay = delay;
    }

    @Override
    public final Object execute() {
        UploadCoordinator coordinator = this.coordinator;
        Target target = this.target;
        long delay = this.delay;
        // For example, now() returning 1000 with a delay of 500 stores 1500 for the target.
        long time = coordinator.clock.now() + delay;
        coordinator.eventStore.setNextCallTime(time, target);
        return null;
    }
}
