package app.bluetooth.scan

import android.bluetooth.le.ScanResult
import tasks.IndexedTask

/** Handles a batch in its order, each result as a single one. */
class BatchScanTask(private val results: List<ScanResult>, private val scanCallback: BleScanCallback) : Runnable {
    override fun run() {
        for (result in results) IndexedTask(scanCallback, 1, result).run()
    }
}
