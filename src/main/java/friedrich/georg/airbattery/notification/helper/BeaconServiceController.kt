/*
 * Drives the work of one Bluetooth service. It owns a NotificationHelper and a BluetoothHelper,
 * forwards their events to the host's ControllerListener, and serves as the LifecycleOwner that
 * BluetoothHelper observes. The host calls initialize, then start, which marks STARTED and listens
 * for the stop-all broadcast. It then calls refresh to scan, and finally destroy, which marks
 * DESTROYED so the helper's ON_DESTROY observer stops the scan. Every scan result or timeout goes
 * through handleBeaconData, which decodes beacon bytes into a DeviceSet, merges it with the last
 * known state and publishes it to the notification, a local broadcast and the listener.
 */
package friedrich.georg.airbattery.notification.helper

import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.bluetooth.le.ScanCallback
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.device.Device
import app.device.DeviceSet
import app.device.DeviceType
import java.util.Date
import kotlin.math.min
import timber.log.Timber
import app.bluetooth.scan.BleScanCallback

class BeaconServiceController(val service: Service, private val callback: ControllerListener) : LifecycleOwner {
    /**
     * The registry starts INITIALIZED; only start and destroy move it.
     */
    private val lifecycleRegistry = LifecycleRegistry(this)
    override val lifecycle: Lifecycle get() = lifecycleRegistry
    /**
     * Notification events pass straight through to the host's listener.
     */
    val notificationHelper = NotificationHelper(service, object : NotificationHelper.Listener {
        override fun onStopRequested() {
            callback.onStopRequested()
        }

        override fun onNotificationUpdate(manager: NotificationManager, notification: Notification) {
            callback.onNotificationUpdate(manager, notification)
        }
    })

    /**
     * This object serves as the helper's scan listener and this controller as its lifecycle owner.
     * Scan errors update the notification with its flag set to true, while results and timeouts
     * both end in handleBeaconData.
     */
    private val bluetoothHelper = BluetoothHelper(service, object : BluetoothHelper.ScanListener {
        override fun onScanError() {
            NotificationHelper.update(notificationHelper, true)
        }

        // The callback supplies the raw beacon bytes plus a lastUpdate key that handleBeaconData
        // uses to look up the previous state.
        override val scanCallback: ScanCallback = BleScanCallback(service, this@BeaconServiceController) { data, lastUpdate ->
            handleBeaconData(data, false, lastUpdate)
        }

        override fun onScanTimeout() {
            // A timeout republishes the last state with no new data and timeout set.
            handleBeaconData(null, true)
        }
    }, this)

    /**
     * Registered in initialize for the close-app action; like stopReceiver, it cancels the
     * notification before asking the host to stop.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    val closeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            notificationHelper.cancel()
            notificationHelper.listener.onStopRequested()
        }
    }

    /**
     * Registered in start and unregistered in destroy.
     */
    private val stopReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            notificationHelper.cancel()
            notificationHelper.listener.onStopRequested()
        }

    }

    fun initialize() {
        FirebaseAnalytics.getInstance(service)
        notificationHelper.initialize()
        bluetoothHelper.initialize()
        // The type check keeps repeated initialize calls from wrapping the handler in another
        // AdapterStateExceptionHandler each time.
        val defaultErrorHandler = Thread.getDefaultUncaughtExceptionHandler()
        if (defaultErrorHandler !is AdapterStateExceptionHandler) Thread.setDefaultUncaughtExceptionHandler(
            AdapterStateExceptionHandler(defaultErrorHandler)
        )
        LocalBroadcastManager.getInstance(service).registerReceiver(
            closeReceiver,
            IntentFilter("jane.doe.airbatterycloseAppBroadcast")
        )
    }

    fun destroy() {
        Timber.tag("ServiceLifecycle").d("service destroyed")
        // Skipped while the registry is still INITIALIZED, that is, when start never ran.
        if (lifecycleRegistry.currentState != Lifecycle.State.INITIALIZED)
            lifecycleRegistry.markState(Lifecycle.State.DESTROYED)
        LocalBroadcastManager.getInstance(service).unregisterReceiver(stopReceiver)
    }


    fun start() {
        Timber.tag("ServiceLifecycle").d("start")
        lifecycleRegistry.markState(Lifecycle.State.STARTED)
        LocalBroadcastManager.getInstance(service).registerReceiver(
            stopReceiver,
            IntentFilter("jane.doe.airbatterystopAll")
        )
    }

    /**
     * Starts the scan anew, e.g. when the job runs again or a screen opens or closes.
     */
    fun refresh() = BluetoothHelper.startScan(bluetoothHelper)

    /**
     * lastUpdate -1 means the call carries no key, as for timeouts, so the previous state is
     * looked up under notificationHelper.latestKey instead. With no previous state an empty
     * DeviceSet is used, and null data skips decoding and republishes that set.
     */
    private fun handleBeaconData(data: IntArray?, timeout: Boolean = false, lastUpdate: Long = -1L) {
        val previous = (if (lastUpdate == -1L) notificationHelper.latestKey else lastUpdate)?.let { notificationHelper.beaconStates[it] }
        var deviceSet = previous ?: DeviceSet()
        data?.let {
            val currentTime = Date().time
            // A set whose uuid differs from this call's key belongs to another beacon, so decoding
            // starts from an empty set rather than merging into the old one.
            val newDevice = deviceSet.uuid != lastUpdate
            if (newDevice) {
                deviceSet = DeviceSet()
            }
            val deviceType = DeviceSet.decodeType(it)

            // A rejected frame still falls through to the publishing below, with the previous
            // set back in place of the reset one.
            if (!DeviceSet.isValidFrame(it) || deviceType == DeviceType.Unknown) {
                deviceSet = previous ?: deviceSet
                return@let
            }

            // Frames with a nonzero byte 2, or whose type has no case, take the bud layout; the
            // else branch reads a single battery from byte 12.
            val newDeviceSet = if (it[2] != 0x00.toInt() || !deviceType.hasCase) {
                val type: DeviceType = DeviceSet.decodeType(it)
                val newLeft = Device()
                val newRight = Device()
                val newCase = Device()

                // True when exactly one of bits 0x40 and 0x20 of byte 5 is set, and always for
                // types with a case; it decides whether the first reading lands in left or right.
                val oneBud = ((it[5].toUByte().toInt() and 0x40) != 0)
                        .xor((it[5].toUByte().toInt() and 0x20) != 0)
                        .or(deviceType.hasCase)

                val bud1 = (if (oneBud) newLeft else newRight).also { bud ->
                    bud.battery = it[6].toUByte().toInt() and 0x0F
                    // The 0..15 nibble maps 0..10 to nibble*10+5 capped at 100, so 7 gives 75 and
                    // 10 gives 100, while 11..15 give -1 (the same rule is used for the second bud
                    // and the case).
                    bud.battery = if (bud.battery <= 10) min((bud.battery * 10) + 5, 100) else -1
                    bud.inEar = (it[5].toUByte().toInt() and 0x02) != 0 && deviceType.hasInEar
                    bud.charging = (it[7].toUByte().toInt() and 0b10000) != 0
                    bud.lastUpdate = currentTime
                    bud.isMaster = true
                }

                if (!deviceType.hasCase) {
                    (if (oneBud) newRight else newLeft).also { bud ->
                        bud.battery = (it[6].toUByte().toInt() shr 4) and 0x0F
                        bud.battery = if (bud.battery <= 10) min((bud.battery * 10) + 5, 100) else -1
                        bud.inEar = (it[5].toUByte().toInt() and 0x08) != 0 && deviceType.hasInEar
                        bud.charging = (it[7].toUByte().toInt() and 0b100000) != 0
                        bud.lastUpdate = currentTime
                    }

                    newCase.also { case ->
                        case.battery = it[7].toUByte().toInt() and 0x0F
                        case.charging = (it[7].toUByte().toInt() and 0b1000000) != 0
                        case.open = (it[8].toUByte().toInt() and 0b00001000) == 0
                        case.lastUpdate = currentTime
                        case.battery = if (case.battery <= 10) min((case.battery * 10) + 5, 100) else -1

                    }
                }
                DeviceSet(left = newLeft, right = newRight, case = newCase, type = type)
            } else {
                val type: DeviceType = DeviceSet.decodeType(it)
                DeviceSet(left = Device().apply {
                    // The low seven bits are used as the battery value directly, without the
                    // nibble scaling; the top bit gives charging.
                    battery = it[12].toUByte().toInt() and 0b01111111
                    charging = (it[12].toUByte().toInt() and 0b10000000) == 0b10000000
                    this.lastUpdate = currentTime
                }, type = type)
            }

            // Each part is merged with the matching part of the previous or reset set. The uuid
            // takes lastUpdate when it is positive and otherwise keeps the old uuid, so the next
            // frame with the same key merges instead of resetting.
            deviceSet = DeviceSet(
                DeviceSet.Differencer.mergeWithLast(newDeviceSet.left, deviceSet.left),
                DeviceSet.Differencer.mergeWithLast(newDeviceSet.right, deviceSet.right),
                DeviceSet.Differencer.mergeWithLast(newDeviceSet.case, deviceSet.case),
                type = deviceType,
                uuid = if (lastUpdate > 0) lastUpdate else deviceSet.uuid
            )
        }


        // This runs for every call, including rejected frames and timeouts.
        NotificationHelper.update(notificationHelper, false, deviceSet)
        LocalBroadcastManager.getInstance(service).sendBroadcast(
            Intent("jane.doe.airbatterycurrentBluetoothState")
                .putExtra("BeaconMessage", deviceSet)
        )

        // previous is null when no state was stored under the key used for the lookup.
        callback.onBeaconStateChanged(deviceSet, previous, timeout, bluetoothHelper)

    }

    /**
     * Swallows only an IllegalStateException whose message contains the adapter-off text, printing
     * it and recording it to Crashlytics. Every other throwable goes to the handler that was
     * installed before.
     */
    private class AdapterStateExceptionHandler(val defaultHandler: Thread.UncaughtExceptionHandler) : Thread.UncaughtExceptionHandler {
        override fun uncaughtException(t: Thread, e: Throwable) {
            var isAdapterOff = false
            val message = e.message

            if (e is IllegalStateException && message != null && message.indexOf("BT Adapter is not turned ON") >= 0) {
                isAdapterOff = true
                e.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(e)
            }

            if (!isAdapterOff) defaultHandler.uncaughtException(t, e)
        }

    }


    /**
     * onStopRequested is reached from the notification helper and from both receivers.
     */
    interface ControllerListener {
        fun onStopRequested()
        fun onNotificationUpdate(manager: NotificationManager, notification: Notification)
        fun onBeaconStateChanged(current: DeviceSet, previous: DeviceSet?, timeout: Boolean, bluetoothHelper: BluetoothHelper)
    }

}
