/*
 * Holds the executor, event store, entry store and lock guard exactly as passed;
 * ComponentBuilder.get() creates it from four providers.
 */
package app.di;

import java.util.concurrent.Executor;

import locking.LockGuard;
import transport.storage.EventStore;

public final class SchedulerDependencies {
    public final Executor executor;
    public final EventStore store;
    public final EntryStore tracker;
    public final LockGuard dispatcher;

    public SchedulerDependencies(Executor executor, EventStore store, EntryStore tracker, LockGuard dispatcher) {
        this.executor = executor;
        this.store = store;
        this.tracker = tracker;
        this.dispatcher = dispatcher;
    }
}
