package actions

import androidx.lifecycle.Observer
import app.entitlement.ProGate
import app.settings.SettingsFragment
import friedrich.georg.airbattery.notification.ManageJobsBroadcastReceiver

/**
 * Restarts the background services whenever the battery-optimisation switch or the paid tier
 * changes, so they run with both. Its callers pass the role index 3, the settings screen's.
 */
class CombinedStateObserver(private val role: Int, private val fragment: SettingsFragment) : Observer<ProGate.Container> {
    override fun onChanged(value: ProGate.Container) {
        ManageJobsBroadcastReceiver.restartServices(fragment.requireContext())
    }
}
