/*
 * Converts values to preference key strings, and key strings back to DeviceType.
 */
package app.settings2

import app.device.DeviceType

interface DeviceKeyMapper<T> {
    fun toKey(value: T): String
    fun fromKey(key: String): DeviceType
}
