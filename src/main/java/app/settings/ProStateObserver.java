package app.settings;

import androidx.lifecycle.Observer;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.SwitchPreference;

import app.settings2.BooleanSetting;
import app.settings2.Setting;
import checks.Checks;
import friedrich.georg.airbattery.settings.custom_preferences.ProPreferenceInterface;
import kotlin.collections.ArraysKt;

public final class ProStateObserver implements Observer {
    public final Preference preference;
    public final SettingsFragment fragment;
    public final Setting setting;

    public ProStateObserver(Preference preference, SettingsFragment settingsFragment, Setting setting) {
        this.preference = preference;
        this.setting = setting;
        this.fragment = settingsFragment;
    }

    /**
     * The preference must be a ProPreferenceInterface and isPro must be non-null, or this throws.
     */
    @Override
    public final void onChanged(Object obj) {
        Boolean bool = (Boolean) obj;
        Setting setting = this.setting;
        Checks.requireParameter(setting, "$key");
        SettingsFragment settingsFragment = this.fragment;
        Checks.requireParameter(settingsFragment, "this$0");
        Preference preference = this.preference;
        ProPreferenceInterface proPreference = (ProPreferenceInterface) preference;
        Checks.requireValue(bool, "isPro");
        proPreference.setPro(bool.booleanValue());
        preference.setEnabled(bool.booleanValue());
        if (preference instanceof ListPreference) {
            if (bool.booleanValue()) {
                ListPreference listPreference = (ListPreference) preference;
                listPreference.setSummaryProvider(ListPreference.SimpleSummaryProvider.getInstance());
                return;
            }
            // Losing pro clears the summary provider and falls back to the setting's default entry.
            ListPreference listPreference2 = (ListPreference) preference;
            listPreference2.setSummaryProvider(null);
            CharSequence[] charSequenceArr = listPreference2.getEntries();
            CharSequence[] charSequenceArr2 = listPreference2.getEntryValues();
            Checks.requireValue(charSequenceArr2, "pref.entryValues");
            // entries and entryValues are parallel arrays: the default's index in entryValues selects
            // the entry. For example, a default "2" at index 1 passes entries[1] to setSummary. The
            // default must appear in entryValues.
            listPreference2.setSummary(charSequenceArr[ArraysKt.indexOf(charSequenceArr2, String.valueOf(setting.defaultValue(settingsFragment.requireContext())))]);
        } else if (!bool.booleanValue() && (preference instanceof SwitchPreference)) {
            ((SwitchPreference) preference).setChecked(((BooleanSetting) setting).defaultValue(settingsFragment.requireContext()));
        }
    }
}
