package app.settings;

import androidx.lifecycle.Observer;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.SwitchPreference;

import app.settings2.BooleanSetting;
import app.settings2.Setting;
import arrays.ArrayUtils;
import checks.Checks;
import friedrich.georg.airbattery.settings.custom_preferences.ProPreference;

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
     * The preference must be a ProPreference and isPro must be non-null, or this throws.
     */
    @Override
    public final void onChanged(Object obj) {
        Boolean bool = (Boolean) obj;
        Setting setting = this.setting;
        Checks.requireParameter(setting, "$key");
        SettingsFragment settingsFragment = this.fragment;
        Checks.requireParameter(settingsFragment, "this$0");
        Preference preference = this.preference;
        ProPreference proPreference = (ProPreference) preference;
        Checks.requireValue(bool, "isPro");
        proPreference.setPro(bool.booleanValue());
        preference.G(bool.booleanValue());
        if (preference instanceof ListPreference) {
            if (bool.booleanValue()) {
                ListPreference listPreference = (ListPreference) preference;
                // The shared ListPreference.b_2.a instance is created once, then reused for every
                // list preference.
                if (ListPreference.b_2.a == null) {
                    ListPreference.b_2.a = new ListPreference.b_2();
                }
                listPreference.Z = ListPreference.b_2.a;
                listPreference.s();
                return;
            }
            // Losing pro clears Z and falls back to the setting's default entry.
            ListPreference listPreference2 = (ListPreference) preference;
            listPreference2.Z = null;
            listPreference2.s();
            CharSequence[] charSequenceArr = listPreference2.h0;
            CharSequence[] charSequenceArr2 = listPreference2.i0;
            Checks.requireValue(charSequenceArr2, "pref.entryValues");
            // h0 and i0 are parallel arrays: the default's index in entryValues selects the entry.
            // For example, a default "2" at index 1 passes h0[1] to I. The default must appear in
            // entryValues.
            listPreference2.I(charSequenceArr[ArrayUtils.indexOf(charSequenceArr2, String.valueOf(setting.defaultValue(settingsFragment.W())))]);
        } else if (!bool.booleanValue() && (preference instanceof SwitchPreference)) {
            ((SwitchPreference) preference).L(((BooleanSetting) setting).defaultValue(settingsFragment.W()));
        }
    }
}
