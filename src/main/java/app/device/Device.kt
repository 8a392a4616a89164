/*
 * Holds one earbud or case reading, compares readings, checks their age, and flattens itself into
 * a Parcel; createFromParcel reads fields in the exact order writeToParcel writes them, so both
 * must change together.
 */
package app.device

import android.os.Parcel
import android.os.Parcelable

data class Device(
    // Battery
    var battery: Int   = -1,
    var charging: Boolean = false,

    var inEar: Boolean    = false,
    var open: Boolean     = false,
    var isMaster: Boolean = false,

    var lastUpdate: Long = -1L
) : Parcelable {
    /**
     * Leaves out isMaster and lastUpdate, so equal readings taken at different times count as the
     * same state.
     */
    fun isSameStateAs(other: Device): Boolean =
        battery == other.battery && charging == other.charging
                && inEar == other.inEar && open == other.open

    /**
     * Example: lastUpdate 1000, now 5000, maxAgeMs 3000 gives 4000, not under 3000, so false.
     */
    fun isWithin(now: Long, maxAgeMs: Long): Boolean =
        now - lastUpdate < maxAgeMs

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(battery)
        parcel.writeByte(if (charging) 1 else 0)
        parcel.writeByte(if (inEar) 1 else 0)
        parcel.writeByte(if (open) 1 else 0)
        parcel.writeByte(if (isMaster) 1 else 0)
        parcel.writeLong(lastUpdate)
    }

    companion object CREATOR : Parcelable.Creator<Device> {
        override fun createFromParcel(parcel: Parcel): Device = Device(
            battery    = parcel.readInt(),
            charging   = parcel.readByte() != 0.toByte(),
            inEar      = parcel.readByte() != 0.toByte(),
            open       = parcel.readByte() != 0.toByte(),
            isMaster   = parcel.readByte() != 0.toByte(),
            lastUpdate = parcel.readLong()
        )
        override fun newArray(size: Int): Array<Device?> = arrayOfNulls(size)
    }
}
