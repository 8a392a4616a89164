/*
 * Click listener that opens NoticeActivity from the settings fragment's context.
 */
package app.di;

import android.content.Intent;

import androidx.preference.Preference;

import app.settings.SettingsFragment;
import checks.Checks;
import friedrich.georg.airbattery.settings.NoticeActivity;

/**
 * The receiver must be a SettingsFragment, or a click throws ClassCastException.
 */
public final class PreferenceClickHandler implements Preference.OnPreferenceClickListener {
    public final Object receiver;

    public PreferenceClickHandler(Object receiver) {
        this.receiver = receiver;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        SettingsFragment settingsFragment = (SettingsFragment) this.receiver;
        Checks.requireParameter(settingsFragment, "this$0");
        Checks.requireParameter(preference, "it");
        // The Intent is built from getContext(), which is null once the fragment is detached.
        settingsFragment.startActivity(new Intent(settingsFragment.getContext(), NoticeActivity.class));
        // Returning true reports the click as handled.
        return true;
    }
}
