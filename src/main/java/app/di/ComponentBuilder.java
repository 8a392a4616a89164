/*
 * Builder serving two uses that share the same four fields. Built with the single-argument
 * constructor, the fields hold a parent, a Context, a name and AdParameters for buildAd. Built
 * with the four-provider constructor, they hold providers for an Executor, an EventStore, an
 * EntryStore and a LockGuard, and get() assembles SchedulerDependencies from them.
 */
package app.di;

import android.content.Context;

import com.google.android.gms.internal.ads.aa0;
import com.google.android.gms.internal.ads.l90;

import adclient.AdParameters;
import binding.ProviderFactory;
import factories.EntryStoreFactory;
import inject.InstanceProvider;
import locking.LockGuard;
import preconditions.BuilderChecks;

import java.util.concurrent.Executor;

import transport.storage.EventStore;

public final class ComponentBuilder implements ProviderFactory {
    public final Object parentOrExecutor;
    public Object contextOrStore;
    public Object nameOrEntryStore;
    public Object paramsOrGuard;

    public ComponentBuilder(l90 parent) {
        this.parentOrExecutor = parent;
    }

    public final aa0 buildAd() {
        // Each requireSet checks that its field has a value before the constructor call.
        BuilderChecks.requireSet((Context) this.contextOrStore, Context.class);
        BuilderChecks.requireSet((String) this.nameOrEntryStore, String.class);
        BuilderChecks.requireSet((AdParameters) this.paramsOrGuard, AdParameters.class);
        return new aa0((l90) this.parentOrExecutor, (Context) this.contextOrStore, (String) this.nameOrEntryStore, (AdParameters) this.paramsOrGuard);
    }

    @Override
    public final Object get() {
        // Each call asks every provider for its instance again and wraps the results in a new
        // SchedulerDependencies.
        return new SchedulerDependencies((Executor) ((InstanceProvider) this.parentOrExecutor).get(), (EventStore) ((InstanceProvider) this.contextOrStore).get(), (EntryStore) ((InstanceProvider) this.nameOrEntryStore).get(), (LockGuard) ((InstanceProvider) this.paramsOrGuard).get());
    }

    public ComponentBuilder(InstanceProvider executorProvider, InstanceProvider storeProvider, EntryStoreFactory entryStoreFactory, InstanceProvider guardProvider) {
        this.parentOrExecutor = executorProvider;
        this.contextOrStore = storeProvider;
        this.nameOrEntryStore = entryStoreFactory;
        this.paramsOrGuard = guardProvider;
    }
}
