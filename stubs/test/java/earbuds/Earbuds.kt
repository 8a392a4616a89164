// Stand-in for a pair of earbuds: builds their LE beacon frame from the levels it is given and hands it to the app's scan.
package earbuds

import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.os.SystemClock
import app.device.DeviceType
import org.robolectric.Shadows.shadowOf

/**
 * One device of the given type at the given address. Levels are the frame's raw steps (0..10,
 * 15 for none); a single-piece type sends left's level as a percentage instead.
 */
class Earbuds(val type: DeviceType, val address: String = "5C:52:30:11:22:33") {
    data class Part(val level: Int, val charging: Boolean = false, val inEar: Boolean = false)

    /** Apple's manufacturer data (company id 76 not included). */
    fun frame(left: Part, right: Part, case: Part, lidOpen: Boolean = true): ByteArray = ByteArray(27).apply {
        this[0] = 0x07
        this[1] = (size - 2).toByte()
        this[2] = if (type.hasCase) 0 else 1
        this[3] = type.code!!
        this[4] = 0x20
        // 0x20 alone puts the left bud in the low half of byte 6
        this[5] = (0x20 or bit(left.inEar, 0x02) or bit(right.inEar, 0x08)).toByte()
        this[6] = ((right.level shl 4) or left.level).toByte()
        this[7] = (case.level or bit(left.charging, 0x10) or bit(right.charging, 0x20) or bit(case.charging, 0x40)).toByte()
        this[8] = bit(!lidOpen, 0x08).toByte()
        this[12] = (left.level or bit(left.charging, 0x80)).toByte()
        // the key part of the frame, from the address
        address.hashCode().let { for (i in 0..3) this[22 + i] = (it shr (8 * i)).toByte() }
    }

    /**
     * Sends the frame as one advertisement to every scan registered with the LE scanner whose
     * filters let it through, batched when the scan asks for a report delay.
     */
    fun advertise(manufacturerData: ByteArray, rssi: Int = -60) {
        val record = byteArrayOf((manufacturerData.size + 3).toByte(), 0xFF.toByte(), 76, 0) + manufacturerData
        val adapter = BluetoothAdapter.getDefaultAdapter()
        val result = ScanResult(adapter.getRemoteDevice(address), ScanRecord.parseFromBytes(record), rssi, SystemClock.elapsedRealtimeNanos())
        // a scanner reports to each callback once, however often its scan was started
        for (scan in shadowOf(adapter.bluetoothLeScanner).activeScans.distinctBy { it.scanCallback() }) {
            val callback = scan.scanCallback() ?: continue
            if (scan.scanFilters().isNotEmpty() && scan.scanFilters().none { it.matches(result) }) continue
            if ((scan.scanSettings()?.reportDelayMillis ?: 0) > 0) callback.onBatchScanResults(mutableListOf(result))
            else callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result)
        }
    }

    fun advertise(left: Part, right: Part, case: Part) = advertise(frame(left, right, case))

    private fun bit(set: Boolean, mask: Int) = if (set) mask else 0
}
