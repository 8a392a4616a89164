package app.bluetooth.scan

import app.device.ValueHolder

/**
 * A beacon comes from a known device when it has its address or its key: the two change at
 * different times, so a device stays the same row while either one is kept.
 */
class DeviceSource : ValueHolder.Source<Row> {
    override fun isSameSource(held: Row, new: Row): Boolean = held.mac == new.mac || held.aes == new.aes
}
