package friedrich.georg.airbattery.notification

import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.ParcelUuid
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.settings2.Settings2
import friedrich.georg.airbattery.MainActivity

/**
 * Watches for bluetooth devices connecting and disconnecting and starts or stops
 * the battery services for devices that offer one of the supported service uuids.
 */

class AutostartReceiver : BroadcastReceiver() {

    companion object {
        /**
         * Local broadcast action sent when a supported device disconnects.
         */
        const val closeAppAction = "jane.doe.airbattery" + "closeAppBroadcast"
    }


    override fun onReceive(context: Context, intent: Intent) {

        // Checks if the auto connect option is turned on
        val settings = Settings2.automaticOpenClose
        // When autostart is off this returns before the device is read, so neither connects nor
        // disconnects start or stop anything.
        if (!settings.get(context)) {
            return
        }

        val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)

        // Checks if the bluetooth device supports the service we need
        val serviceList = device.uuids
        // A device whose uuid list is null, or that offers neither supported uuid, is ignored for
        // both actions.
        if (serviceList == null || !containsAppUuid(serviceList)) {
            return
        }

        when (intent.action) {
            BluetoothDevice.ACTION_ACL_CONNECTED -> {
                // Passing connected = true means that, with the foreground option off,
                // updateServices leaves running services as they are instead of starting the job
                // service.
                ManageJobsBroadcastReceiver.updateServices(context, connected = true)
                context.startActivity(Intent(context, MainActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }

            BluetoothDevice.ACTION_ACL_DISCONNECTED -> {
                val closeAppBroadcast = Intent(closeAppAction)
                // Delivered only to receivers registered with LocalBroadcastManager in this app's
                // process.
                LocalBroadcastManager.getInstance(context).sendBroadcast(closeAppBroadcast)
                ManageJobsBroadcastReceiver.stopAllServices(context)
            }
        }
    }


    private fun containsAppUuid(serviceList: Array<ParcelUuid>): Boolean {
        val bluetoothUuids = arrayOf(
                ParcelUuid.fromString("74ec2172-0bad-4d01-8f77-997b2be0722a"),
                ParcelUuid.fromString("2a72e02b-7b99-778f-014d-ad0b7221ec74"))

        return bluetoothUuids.any { serviceList.contains(it) }
    }

}
