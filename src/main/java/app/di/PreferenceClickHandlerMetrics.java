package app.di;

import locking.LockGuard;
import transport.storage.MetricsStore;

/**
 * The metrics role of PreferenceClickHandler (a library's internals; out of the build): the
 * receiver must be a MetricsStore.
 */
public final class PreferenceClickHandlerMetrics implements LockGuard.Block {
    public final Object receiver;

    public PreferenceClickHandlerMetrics(Object receiver) {
        this.receiver = receiver;
    }

    @Override
    public final Object execute() {
        return ((MetricsStore) this.receiver).loadMetrics();
    }
}
