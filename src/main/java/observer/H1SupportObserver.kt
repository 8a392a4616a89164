package observer

import androidx.lifecycle.Observer
import friedrich.georg.airbattery.notification.helper.BluetoothHelper

/**
 * The scan settings follow the h1-support setting (batched results), so every value, the first
 * included, starts the scan anew.
 */
class H1SupportObserver(private val helper: BluetoothHelper) : Observer<Boolean> {
    override fun onChanged(value: Boolean) {
        BluetoothHelper.stopScan(helper)
        BluetoothHelper.startScan(helper)
    }
}
