/*
 * Turns a scan result that carries manufacturer data into a Row, and merges later sightings into
 * an existing Row through updateFrom. Results with fewer than 26 data bytes produce no Row.
 */
package app.bluetooth.scan

import android.bluetooth.le.ScanResult
import app.device.ValueHolder
import app.device.hex
import kotlin.math.pow

data class Row(
    var mac: String,
    var aes: String,
    var rssi: Float,
    var lastSeen: Long,
    val uuid: Long
) : ValueHolder.Updatable {

    /**
     * Accepts only another Row and leaves uuid unchanged, so a row keeps its first timestamp as
     * its identity; rssi moves a fifth of the way, so 10 and 5 give 9.
     */
    override fun updateFrom(o: Any?) {
        if (o !is Row) return
        mac = o.mac
        aes = o.aes
        // Exponential smoothing with the new value weighted 0.2
        rssi = 0.8f * rssi + 0.2f * o.rssi
        lastSeen = o.lastSeen
    }

    companion object ScanRowFactory {
        fun fromScanResult(scanResult: ScanResult): Row? {
            // 76 is Apple's manufacturer id
            val manufacturerData = scanResult.scanRecord?.getManufacturerSpecificData(76)
            if (manufacturerData == null || manufacturerData.size < 26) return null
            val aesKey = manufacturerData.copyOfRange(22, 26)

            // A reading of -82 gives 10^((-55+82)/27) = 10, and stronger signals give smaller
            // values; uuid and lastSeen start out equal.
            return Row(
                mac = scanResult.device.address,
                aes = aesKey.hex(),
                // Distance estimate from the signal strength
                rssi = 10.0.pow((-55 - scanResult.rssi) / 27.0).toFloat(),
                lastSeen = scanResult.timestampNanos,
                uuid = scanResult.timestampNanos,
            )
        }
    }
}
