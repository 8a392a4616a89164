import app.device.DeviceSet
import app.device.DeviceType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SmokeTest {
    @Test fun frame() {
        assertEquals(DeviceType.AirPodsPro, DeviceSet.decodeType(intArrayOf(7, 25, 1, 0x0E, 0x20)))
    }
}
