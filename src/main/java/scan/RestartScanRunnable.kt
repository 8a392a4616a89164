package scan

import friedrich.georg.airbattery.notification.helper.BluetoothHelper

/** Starts a long-running scan anew before the system ends it. */
class RestartScanRunnable(private val helper: BluetoothHelper) : Runnable {
    override fun run() {
        BluetoothHelper.stopScan(helper)
        BluetoothHelper.startScan(helper)
    }
}
