package app.settings;

import android.content.SharedPreferences;

import checks.Checks;

public final class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final PreferenceLiveData liveData;

    public PreferenceChangeListener(PreferenceLiveData preferenceLiveData) {
        this.liveData = preferenceLiveData;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String str) {
        PreferenceLiveData preferenceLiveData = this.liveData;
        Checks.requireParameter(preferenceLiveData, "this$0");
        // Changes to other keys are ignored. On a match the value is re-read, falling back to
        // defaultValue, and published.
        if (Checks.areEqual(str, preferenceLiveData.key)) {
            Checks.requireValue(str, "key");
            preferenceLiveData.setValue(preferenceLiveData.readValue(preferenceLiveData.defaultValue, str));
        }
    }
}
