/*
 * Groups a headset's left, right and case readings with its type and id, parcels them in fixed
 * order, and checks and decodes raw frames.
 */
package app.device

import android.os.Parcel
import android.os.Parcelable

data class DeviceSet(
    val left: Device       = Device(),
    val right: Device      = Device(),
    val case: Device       = Device(),
    val type: DeviceType   = DeviceType.AirPods,
    val uuid: Long         = -1L
) : Parcelable {

    fun isRecentlyUpdated(
        now: Long,
        ms: Long
    ): Boolean {
        // Types with hasCase, Unknown included, test only left here; for Unknown getDevices is
        // empty, so this first test is its only way to return true.
        return if (type.hasCase && left.isWithin(now, ms)) true else getDevices().any { it.isWithin(now, ms) }
    }

    fun getDevices(): Array<Device> = when {
        // Types without hasCase report all three devices, single-unit types only left, and Unknown
        // none.
        !type.hasCase                -> arrayOf(left, right, case)
        type != DeviceType.Unknown   -> arrayOf(left)
        else                         -> emptyArray()
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(left, flags)
        parcel.writeParcelable(right, flags)
        parcel.writeParcelable(case, flags)
        parcel.writeSerializable(type)
        parcel.writeLong(uuid)
    }

    companion object CREATOR : Parcelable.Creator<DeviceSet> {
        override fun createFromParcel(parcel: Parcel) = DeviceSet(
            left       = parcel.readParcelable(Device::class.java.classLoader)!!,
            right      = parcel.readParcelable(Device::class.java.classLoader)!!,
            case       = parcel.readParcelable(Device::class.java.classLoader)!!,
            type       = parcel.readSerializable() as DeviceType,
            uuid       = parcel.readLong()
        )
        override fun newArray(size: Int) = arrayOfNulls<DeviceSet>(size)

        /**
         * Needs at least five entries; byte 2 must be 0 or 1, byte 3 a known type code and byte 4
         * equal to 0x20.
         */
        fun isValidFrame(bytes: IntArray): Boolean =
            bytes[2] in intArrayOf(0, 1) && bytes[3].toByte() in DeviceType.byCode && bytes[4] == 0x20

        /**
         * An unrecognised code in byte 3 yields Unknown instead of failing.
         */
        fun decodeType(bytes: IntArray): DeviceType =
            DeviceType.byCode[bytes[3].toByte()] ?: DeviceType.Unknown
    }

    object Differencer {
        /**
         * A reading without a level (-1, e.g. raw 15) keeps the last reading of that device.
         */
        fun mergeWithLast(new: Device, last: Device): Device = if (new.battery == -1) last else new
    }
}
