package observers

import androidx.lifecycle.Observer
import app.settings.SettingsFragment
import friedrich.georg.airbattery.notification.ManageJobsBroadcastReceiver

/**
 * Restarts the background services with the automatic-ear value it observes: on, the foreground
 * service runs; off, the job service. Its callers pass the role index 2, the settings screen's.
 */
class SettingObserver(private val role: Int, private val fragment: SettingsFragment) : Observer<Boolean?> {
    override fun onChanged(value: Boolean?) {
        ManageJobsBroadcastReceiver.restartServices(fragment.requireContext(), value == true)
    }
}
