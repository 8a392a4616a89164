package friedrich.georg.airbattery.notification.helper

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import app.device.Device
import app.device.DeviceSet
import app.settings2.Settings2
import friedrich.georg.airbattery.R
import friedrich.georg.airbattery.notification.ManageJobsBroadcastReceiver
import java.util.concurrent.ConcurrentHashMap

/**
 * Builds the levels notification of a service and hands it to the listener, which posts it. It
 * also keeps the latest set of each device for the controller.
 */
class NotificationHelper(val service: Service, val listener: Listener) {
    /** Latest set per device key (the set's uuid, -1 for frames without a key). */
    val beaconStates: MutableMap<Long, DeviceSet> = ConcurrentHashMap()

    /** Key of the set shown last. */
    @Volatile
    var latestKey: Long? = null

    private val notificationManager
        get() = service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    fun initialize() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) notificationManager.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, service.getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_LOW)
        )
    }

    fun cancel() = notificationManager.cancel(NOTIFICATION_ID)

    private fun build(error: Boolean, deviceSet: DeviceSet?): Notification {
        val devices = when {
            deviceSet == null -> emptyList()
            deviceSet.type.hasCase -> listOf(R.string.notification_device to deviceSet.left)
            else -> listOf(
                R.string.notification_left to deviceSet.left,
                R.string.notification_right to deviceSet.right,
                R.string.notification_case to deviceSet.case
            )
        }.filter { it.second.battery >= 0 }
        val text = when {
            error -> service.getString(R.string.notification_error)
            devices.isEmpty() -> service.getString(R.string.notification_searching)
            else -> devices.joinToString("   ") { (label, device) -> levelText(label, device) }
        }
        // The stop action reaches ManageJobsBroadcastReceiver, which stops every service and job
        val stopIntent = PendingIntent.getBroadcast(
            service, 0,
            Intent(service, ManageJobsBroadcastReceiver::class.java).setAction(STOP_ALL_ACTION),
            PendingIntent.FLAG_IMMUTABLE
        )
        return NotificationCompat.Builder(service, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_pods_case)
            .setContentTitle(deviceSet?.type?.name ?: service.getString(R.string.app_name))
            .setContentText(text)
            .setOnlyAlertOnce(true)
            .setOngoing(true)
            .addAction(0, service.getString(R.string.notification_stop), stopIntent)
            .build()
    }

    private fun levelText(label: Int, device: Device): String = service.getString(
        if (device.charging) R.string.notification_level_charging else R.string.notification_level,
        service.getString(label), device.battery
    )

    interface Listener {
        fun onStopRequested()
        fun onNotificationUpdate(manager: NotificationManager, notification: Notification)
    }

    companion object {
        const val NOTIFICATION_ID = 1
        const val CHANNEL_ID = "battery-levels"
        const val STOP_ALL_ACTION = "jane.doe.airbatterystopAll"

        /**
         * Keeps the set as the latest of its device and, when the show-notification setting is on,
         * hands the notification (an error one when error) to the listener.
         */
        fun update(helper: NotificationHelper, error: Boolean, deviceSet: DeviceSet? = null) {
            deviceSet?.let {
                helper.beaconStates[it.uuid] = it
                helper.latestKey = it.uuid
            }
            if (!Settings2.showNotification.get(helper.service)) return
            helper.listener.onNotificationUpdate(helper.notificationManager, helper.build(error, deviceSet))
        }
    }
}
