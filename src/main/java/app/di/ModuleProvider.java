/*
 * Factory that creates an UploadCoordinator from nine dependencies. Seven of them come in as
 * providers through the constructor; the two clock providers are always the fixed singleton
 * holders and cannot be passed in. Nothing is built when the factory is created: each get() call
 * asks every provider for an instance and passes them to a new UploadCoordinator. Whether repeated
 * calls share instances depends on what the providers return.
 */
package app.di;

import android.content.Context;

import java.util.concurrent.Executor;

import backends.BackendRegistry;
import binding.ProviderFactory;
import clock.Clock;
import clock.PrimaryClockProvider;
import clock.SecondaryClockProvider;
import factories.EntryStoreFactory;
import inject.InstanceProvider;
import locking.LockGuard;
import transport.storage.EventStore;
import transport.storage.MetricsStore;

public final class ModuleProvider implements ProviderFactory {
    public final InstanceProvider<Context> contextProvider;
    public final InstanceProvider<BackendRegistry> backendRegistryProvider;
    public final InstanceProvider<EventStore> eventStoreProvider;
    public final InstanceProvider<EntryStore> entryStoreProvider;
    public final InstanceProvider<Executor> executorProvider;
    public final InstanceProvider<LockGuard> guardProvider;
    public final InstanceProvider<Clock> primaryClockProvider;
    public final InstanceProvider<Clock> secondaryClockProvider;
    public final InstanceProvider<MetricsStore> metricsStoreProvider;

    public ModuleProvider(InstanceProvider contextProvider, InstanceProvider backendRegistryProvider, InstanceProvider eventStoreProvider, EntryStoreFactory entryStoreFactory, InstanceProvider executorProvider, InstanceProvider guardProvider, InstanceProvider metricsStoreProvider) {
        // The two clock providers are read from their holders here, not passed in, so every
        // factory gets the same two clocks.
        PrimaryClockProvider primaryClock = PrimaryClockProvider.Holder.INSTANCE;
        SecondaryClockProvider secondaryClock = SecondaryClockProvider.Holder.INSTANCE;
        this.contextProvider = contextProvider;
        this.backendRegistryProvider = backendRegistryProvider;
        this.eventStoreProvider = eventStoreProvider;
        // The EntryStoreFactory is stored as the provider of EntryStore instances.
        this.entryStoreProvider = entryStoreFactory;
        this.executorProvider = executorProvider;
        this.guardProvider = guardProvider;
        this.primaryClockProvider = primaryClock;
        this.secondaryClockProvider = secondaryClock;
        this.metricsStoreProvider = metricsStoreProvider;
    }

    public final Object get() {
        // The arguments go to the constructor in the same order as the fields: context, backend
        // registry, event store, entry store, executor, guard, primary clock, secondary clock,
        // metrics store.
        return new UploadCoordinator(this.contextProvider.get(), this.backendRegistryProvider.get(), this.eventStoreProvider.get(), this.entryStoreProvider.get(), this.executorProvider.get(), this.guardProvider.get(), this.primaryClockProvider.get(), this.secondaryClockProvider.get(), this.metricsStoreProvider.get());
    }
}
