package transport.storage

import androidx.preference.Preference
import app.settings.SettingsFragment
import friedrich.georg.airbattery.notification.ManageJobsBroadcastReceiver

/**
 * Stops and restarts the background services when show-notification changes, so they run with
 * the new value; the value is stored.
 */
class ShowNotificationResetListener(private val fragment: SettingsFragment) : Preference.OnPreferenceChangeListener {
    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        ManageJobsBroadcastReceiver.stopAllServices(fragment.requireContext())
        return true
    }
}
