package scan

import friedrich.georg.airbattery.notification.helper.BluetoothHelper

/** Ends a scan that ran its time and reports the timeout. */
class StopScanRunnable(private val helper: BluetoothHelper) : Runnable {
    override fun run() {
        BluetoothHelper.stopScan(helper)
        helper.listener.onScanTimeout()
    }
}
