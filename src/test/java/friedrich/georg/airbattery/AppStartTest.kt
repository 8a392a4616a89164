package friedrich.georg.airbattery

import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.os.Looper
import android.os.ParcelUuid
import org.robolectric.RuntimeEnvironment
import app.settings2.Settings2
import friedrich.georg.airbattery.notification.AutostartReceiver
import friedrich.georg.airbattery.notification.BluetoothForegroundService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    private fun earbuds(address: String, uuid: String): BluetoothDevice =
        BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address).also {
            shadowOf(it).setUuids(arrayOf(ParcelUuid.fromString(uuid)))
        }

    private fun send(action: String, device: BluetoothDevice) {
        app.sendBroadcast(Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun applicationBindsManagerServiceWhichListensForHeadsets() {
        assertTrue(app is ApplicationClass)
        shadowOf(Looper.getMainLooper()).idle()
        // the manifest declares the receiver without actions; ManagerService registers it for both
        val receivers = shadowOf(app).registeredReceivers.filter {
            it.broadcastReceiver is AutostartReceiver && it.intentFilter.hasAction(BluetoothDevice.ACTION_ACL_CONNECTED)
        }
        assertEquals(1, receivers.size)
        assertTrue(receivers[0].intentFilter.hasAction(BluetoothDevice.ACTION_ACL_DISCONNECTED))
    }

    @Test
    fun connectOpensMainScreenAndDisconnectClosesIt() {
        shadowOf(Looper.getMainLooper()).idle()
        val buds = earbuds("00:11:22:33:44:55", "74ec2172-0bad-4d01-8f77-997b2be0722a")
        // autostart off: nothing opens
        send(BluetoothDevice.ACTION_ACL_CONNECTED, buds)
        assertNull(shadowOf(app).nextStartedActivity)
        Settings2.automaticOpenClose.write(app, true)
        send(BluetoothDevice.ACTION_ACL_CONNECTED, earbuds("00:11:22:33:44:66", "00001108-0000-1000-8000-00805f9b34fb"))
        assertNull(shadowOf(app).nextStartedActivity)
        shadowOf(app).clearStartedServices()
        send(BluetoothDevice.ACTION_ACL_CONNECTED, buds)
        val started = shadowOf(app).nextStartedActivity
        assertEquals(BluetoothForegroundService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        assertEquals(MainActivity::class.java.name, started.component!!.className)
        Settings2.firstPageShown.write(app, true)
        val main = Robolectric.buildActivity(MainActivity::class.java, started).setup().get()
        assertFalse(main.isFinishing)
        send(BluetoothDevice.ACTION_ACL_DISCONNECTED, buds)
        assertTrue(main.isFinishing)
    }
}
