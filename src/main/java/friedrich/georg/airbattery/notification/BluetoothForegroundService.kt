package friedrich.georg.airbattery.notification

import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.content.Intent
import android.os.IBinder
import app.device.DeviceSet
import friedrich.georg.airbattery.MainActivity
import friedrich.georg.airbattery.notification.helper.BeaconServiceController
import friedrich.georg.airbattery.notification.helper.BluetoothHelper
import friedrich.georg.airbattery.notification.helper.NotificationHelper
import friedrich.georg.airbattery.util.LocaleHelper

/**
 * Foreground variant of the battery service. It stops itself once no headset is connected
 * and no activity is open.
 */

class BluetoothForegroundService : Service(), BeaconServiceController.ControllerListener {

    /**
     * True until the next notification is posted. That post goes through startForeground and later
     * ones through notify, and onStartCommand sets it again.
     */
    @Volatile
    private var foreground: Boolean = true
    // Built on first use: its parts read the context, which is attached after construction
    private val controller by lazy { BeaconServiceController(this, this) }

    companion object {
        // Set only after the forced post in onCreate, and onNotificationUpdate drops every
        // notification while this is false.
        @Volatile
        var isRunning: Boolean = false
            private set
    }

    override fun onCreate() {
        super.onCreate()

        controller.initialize()
        controller.start()

        //Resets the Job Launch Count to 0
        BluetoothJobService.resetCounter(this)
        NotificationHelper.update(controller.notificationHelper, false)

        isRunning = true
    }


    override fun onDestroy() {
        super.onDestroy()
        stopForeground(true)
        controller.destroy()
        isRunning = false
    }

    override fun onBind(intent: Intent?): IBinder {
        throw RuntimeException("Stub!")
    }

    override fun attachBaseContext(context: Context?) {
        super.attachBaseContext(context?.let { LocaleHelper.wrap(it) })
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        controller.refresh()
        foreground = true
        // Posts an empty DeviceSet, which onStartCommand has just made the next post to go
        // through startForeground.
        NotificationHelper.update(controller.notificationHelper, false, DeviceSet())
        return super.onStartCommand(intent, flags, startId)
    }


    private fun stopService() {
        stopForeground(true)
        stopSelf()
    }


    override fun onStopRequested() = stopService()

    override fun onNotificationUpdate(notManager: NotificationManager, notification: Notification) {
        val id = NotificationHelper.NOTIFICATION_ID
        if(!isRunning) return

        if (foreground) {
            startForeground(id, notification)
        } else {
            notManager.notify(id, notification)
        }
        // Cleared after every post, so only the first post after a start promotes the service to
        // the foreground.
        foreground = false
    }


    override fun onBeaconStateChanged(states: DeviceSet, lastStates: DeviceSet?, complete: Boolean,
                                      blH: BluetoothHelper) {
        // Stops only when the headset profile is not connected and no activity is counted.
        if (!isBluetoothConnected() && MainActivity.activeCount == 0) {
            stopService()
            return
        }
        // The controller has already updated the notification; the scan goes on.
        BluetoothHelper.startScan(blH)
    }


    private fun isBluetoothConnected(): Boolean {
        val profileType = BluetoothProfile.HEADSET

        val adapter = BluetoothAdapter.getDefaultAdapter()
        // A missing adapter or a disabled one counts as not connected.
        return adapter != null
            && adapter.isEnabled
            && adapter.getProfileConnectionState(profileType) == BluetoothProfile.STATE_CONNECTED
    }
}
