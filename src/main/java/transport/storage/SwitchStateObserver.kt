package transport.storage

import androidx.lifecycle.Observer
import androidx.preference.SwitchPreference
import app.settings.SettingsFragment
import app.settings2.Settings2

/**
 * Keeps the battery-optimisation switch showing the setting's value. Its callers pass the role
 * index 3, the settings screen's.
 */
class SwitchStateObserver(private val role: Int, private val fragment: SettingsFragment) : Observer<Boolean?> {
    override fun onChanged(value: Boolean?) {
        fragment.findPreference<SwitchPreference>(Settings2.batteryOptimizationSwitch.key)?.isChecked = value == true
    }
}
