/*
 * Unit tests for DeviceSet's frame check and type decoding, for Device's state comparison and age
 * check, and for how many devices each type's set holds. They need no Android runtime.
 */
package app.device

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class DeviceSetTest {
    @Test
    fun framesDecodeToTheirDeviceType() {
        assertTrue(DeviceSet.isValidFrame(intArrayOf(7, 25, 1, 0x0E, 0x20)))
        assertEquals(DeviceType.AirPodsPro, DeviceSet.decodeType(intArrayOf(7, 25, 1, 0x0E, 0x20)))
        // The code 0x10E is expected to decode to AirPodsPro, just as 0x0E does.
        assertEquals(DeviceType.AirPodsPro, DeviceSet.decodeType(intArrayOf(7, 25, 1, 0x10E, 0x20)))
        assertEquals(DeviceType.BeatsX, DeviceSet.decodeType(intArrayOf(7, 25, 0, 0x05, 0x20)))
        // a code no type has, a bad prefix byte, a bad trailer byte
        assertFalse(DeviceSet.isValidFrame(intArrayOf(7, 25, 1, 0x7F, 0x20)))
        // A frame that fails isValidFrame still decodes, giving Unknown rather than failing.
        assertEquals(DeviceType.Unknown, DeviceSet.decodeType(intArrayOf(7, 25, 1, 0x7F, 0x20)))
        assertFalse(DeviceSet.isValidFrame(intArrayOf(7, 25, 2, 0x0E, 0x20)))
        assertFalse(DeviceSet.isValidFrame(intArrayOf(7, 25, 1, 0x0E, 0x21)))
    }

    @Test
    fun stateComparisonAndAgeIgnoreBookkeeping() {
        val a = Device(battery = 75, charging = true, isMaster = true, lastUpdate = 1)
        // isMaster and lastUpdate may differ while the state counts as the same; a change in
        // charging does not.
        assertTrue(a.isSameStateAs(a.copy(isMaster = false, lastUpdate = 99)))
        assertFalse(a.isSameStateAs(a.copy(charging = false)))
        // Against (10000, 5000), lastUpdate 9000 is 1000 away and passes, while 5000 is exactly
        // 5000 away and fails, so that boundary counts as outside.
        assertTrue(Device(lastUpdate = 9000).isWithin(10000, 5000))
        assertFalse(Device(lastUpdate = 5000).isWithin(10000, 5000))
    }

    @Test
    fun singlePieceModelsHaveOnlyTheirLeftDevice() {
        // The expected set sizes are three devices for AirPods, one for BeatsX and none for
        // Unknown.
        assertEquals(3, DeviceSet(type = DeviceType.AirPods).getDevices().size)
        assertEquals(1, DeviceSet(type = DeviceType.BeatsX).getDevices().size)
        assertEquals(0, DeviceSet(type = DeviceType.Unknown).getDevices().size)
    }
}
