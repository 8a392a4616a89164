package tasks

import android.bluetooth.le.ScanResult
import app.bluetooth.scan.BleScanCallback
import app.bluetooth.scan.Row
import app.bluetooth.scan.RowCache
import app.device.DeviceSet

/**
 * Small tasks merged into one class; the index picks the role. 1: one scan result of a
 * [BleScanCallback].
 */
class IndexedTask(private val owner: Any, private val index: Int, private val argument: Any?) : Runnable {
    override fun run() {
        when (index) {
            1 -> handleScanResult(owner as BleScanCallback, argument as ScanResult)
        }
    }

    /**
     * Apple's manufacturer data (id 76) goes on as the frame when its type is selected, keyed by
     * the device's row (the time it was first seen); -1 when the frame is too short for a row.
     */
    private fun handleScanResult(scanCallback: BleScanCallback, result: ScanResult) {
        val bytes = result.scanRecord?.getManufacturerSpecificData(76) ?: return
        val frame = IntArray(bytes.size) { bytes[it].toInt() and 0xFF }
        if (DeviceSet.decodeType(frame) !in scanCallback.seenDevices) return
        val key = Row.fromScanResult(result)?.let { RowCache.rows.put(it).uuid } ?: -1L
        scanCallback.callback(frame, key)
    }
}
