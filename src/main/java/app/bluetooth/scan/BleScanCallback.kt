/*
 * Receives BLE scan callbacks and starts a new background thread for each single result or batch,
 * so the callback itself does no processing. Construction subscribes to the selected-devices
 * setting, so seenDevices stays current while the given lifecycle is active. The started tasks
 * receive this whole object rather than only the stored onScanData function.
 */
package app.bluetooth.scan

import android.app.Service
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import app.device.DeviceType
import app.settings2.Settings2
import timber.log.Timber
import tasks.IndexedTask

class BleScanCallback(
    context: Service,
    lifecycle: LifecycleOwner,
    onScanData: (IntArray, Long) -> Unit
) : ScanCallback() {
    val context: Context = context
    val lifecycle: LifecycleOwner = lifecycle
    val callback: (IntArray, Long) -> Unit = onScanData
    var seenDevices: Set<DeviceType> = emptySet()

    init {
        // LiveData delivers updates only while the lifecycle owner is active and drops the
        // observer when it is destroyed.
        Settings2.selectedDevices.build(this.context).observe(this.lifecycle, Observer { set ->
            seenDevices = set
        })
    }

    override fun onBatchScanResults(list: MutableList<ScanResult>) {
        Thread(BatchScanTask(
            list,
            this
        )).start()
    }

    override fun onScanFailed(errorCode: Int) {
        Timber.tag("BluetoothService").e("Error scan failed")
        super.onScanFailed(errorCode)
    }

    /**
     * Single results go to IndexedTask with index 1, and batches go to BatchScanTask.
     */
    override fun onScanResult(callbackType: Int, result: ScanResult) {
        Thread(IndexedTask(this, 1, result)).start()
    }
}
