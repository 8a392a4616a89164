package app.di;

import android.content.Intent;

import androidx.preference.Preference;

import app.settings.SettingsFragment;
import checks.Checks;
import friedrich.georg.airbattery.settings.NoticeActivity;
import locking.LockGuard;
import transport.storage.MetricsStore;

/**
 * Serves two roles, and the receiver's type must match the one in use: a MetricsStore for execute,
 * or a SettingsFragment for clicks. A mismatch throws ClassCastException.
 */
public final class PreferenceClickHandler implements LockGuard.Block, Preference.OnPreferenceClickListener {
    public final Object receiver;

    public PreferenceClickHandler(Object receiver) {
        this.receiver = receiver;
    }

    @Override
    public final Object execute() {
        return ((MetricsStore) this.receiver).loadMetrics();
    }

    /**
     * Opens NoticeActivity and returns true so the click counts as handled.
     */
    @Override
    public final boolean onPreferenceClick(Preference preference) {
        SettingsFragment settingsFragment = (SettingsFragment) this.receiver;
        Checks.requireParameter(settingsFragment, "this$0");
        Checks.requireParameter(preference, "it");
        settingsFragment.startActivity(new Intent(settingsFragment.j(), NoticeActivity.class));
        return true;
    }
}
