/*
 * Lock-guarded block that removes the given entries from the coordinator's event store; it returns
 * null because the block yields no value.
 */
package app.di;

import locking.LockGuard;

public final class ClearEntriesTask implements LockGuard.Block {
    public final UploadCoordinator coordinator;
    public final Iterable entries;

    public ClearEntriesTask(UploadCoordinator coordinator, Iterable entries) {
        this.coordinator = coordinator;
        this.entries = entries;
    }

    @Override
    public final Object execute() {
        this.coordinator.eventStore.clearEntries(this.entries);
        return null;
    }
}
