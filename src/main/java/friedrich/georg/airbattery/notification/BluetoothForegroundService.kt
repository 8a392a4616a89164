package friedrich.georg.airbattery.Notification

import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.content.Intent
import android.os.IBinder
import friedrich.georg.airbattery.MainActivity
import friedrich.georg.airbattery.Notification.core.NotificationUpdater
import friedrich.georg.airbattery.Notification.core.ServiceController
import friedrich.georg.airbattery.Notification.core.StateCallback
import friedrich.georg.airbattery.common.BatteryState
import friedrich.georg.airbattery.common.LocaleWrapper

/**
 * Foreground variant of the battery service. It stops itself once no headset is connected
 * and no activity is open.
 */

class BluetoothForegroundService : Service(), ServiceController.ServiceListener {

    /**
     * True until the next notification is posted. That post goes through startForeground and later
     * ones through notify, and onStartCommand sets it again.
     */
    @Volatile
    private var foreground: Boolean = true
    private var controller = ServiceController(this, this)
    private var notificationUpdater = NotificationUpdater(this)

    companion object {
        // Set only after the forced post in onCreate, and postNotification drops every
        // notification while this is false.
        @Volatile
        var isRunning: Boolean = false
            private set
    }

    override fun onCreate() {
        super.onCreate()

        controller.start()

        //Resets the Job Launch Count to 0
        BluetoothJobService.resetLaunchCount(this)
        controller.notificationManager.post(force = true)

        notificationUpdater.start()
        isRunning = true
    }


    override fun onDestroy() {
        super.onDestroy()
        stopForeground(true)
        controller.stop()
        notificationUpdater.stop()
        isRunning = false
    }

    override fun onBind(intent: Intent?): IBinder {
        throw RuntimeException("Stub!")
    }

    override fun attachBaseContext(context: Context?) {
        super.attachBaseContext(context?.let { LocaleWrapper.wrap(it) })
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        controller.refresh()
        foreground = true
        // Posts an empty BatteryState, which onStartCommand has just made the next post to go
        // through startForeground.
        controller.notificationManager.post(states = BatteryState())
        return super.onStartCommand(intent, flags, startId)
    }


    override fun stopService() {
        stopForeground(true)
        stopSelf()
    }


    override fun postNotification(notManager: NotificationManager, id: Int, notification: Notification) {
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


    override fun onStatesChanged(states: BatteryState, lastStates: BatteryState?, complete: Boolean,
                                 blH: StateCallback, testForPro: () -> Boolean) {
        // Stops only when the headset profile is not connected and no activity is counted.
        if (!isBluetoothConnected() && MainActivity.activityCounter.count() == 0) {
            stopService()
            return
        }
        // Without previous states the updater is skipped, but the callback still fires.
        if (lastStates != null) notificationUpdater.update(states, lastStates)
        blH.trigger()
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
