/*
 * Stops and restarts the app's two Bluetooth services. The receiver tears everything down. It
 * synchronously broadcasts the stop-all action, stops both services, cancels every scheduled job
 * and sets BluetoothJobService.stopRequested. The companion's restartServices starts one of the
 * two services, and only when coarse location is granted. The other companion functions either
 * delegate to it or hand off to BluetoothJobService.scheduleJob.
 */
package friedrich.georg.airbattery.notification

import android.app.job.JobScheduler
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.location.ui.RequestLocationFragment
import friedrich.georg.airbattery.notification.helper.NotificationHelper
import timber.log.Timber
import app.settings2.Settings2

class ManageJobsBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // With a null context nothing is stopped or cancelled; only an error is logged.
        context?.run {
            // Running controllers take their notification away and stop their service first
            LocalBroadcastManager.getInstance(this).sendBroadcastSync(Intent(NotificationHelper.STOP_ALL_ACTION))
            stopService(Intent(context, BluetoothJobService::class.java))
            stopService(Intent(context, BluetoothForegroundService::class.java))
            (getSystemService(Context.JOB_SCHEDULER_SERVICE) as? JobScheduler)?.cancelAll()
            // restartServices clears this flag again before it starts anything.
            BluetoothJobService.stopRequested = true
        } ?: Timber.tag("CloseAllReceiver").e("There was no service provided")
    }

    /**
     * allows to restart services
     */
    companion object ServiceController {
        /**
         * useForegroundService defaults to the Settings2.automaticEar value read at call time.
         * Without coarse location nothing happens and stopRequested keeps its value. If the
         * foreground service is selected, the job service is stopped and the foreground one is
         * started when not running. Otherwise, unless unbind is true, the reverse happens. With
         * useForegroundService false and unbind true, no when branch matches, so running services
         * are left alone although stopRequested is still cleared.
         */
        fun restartServices(ctx: Context, useForegroundService: Boolean = Settings2.automaticEar.get(ctx), unbind: Boolean = false) {
            if (RequestLocationFragment.PermissionUtil.isCoarseLocationGranted(ctx)) {
                BluetoothJobService.stopRequested = false
                try {
                    when {
                        useForegroundService -> {
                            if (BluetoothJobService.running) ctx.stopService(
                                Intent(
                                    ctx,
                                    BluetoothJobService::class.java
                                )
                            )
                            if (!BluetoothForegroundService.isRunning) {
                                Intent(
                                    ctx,
                                    BluetoothForegroundService::class.java
                                ).let {
                                    // From Android O on, startForegroundService is used; older
                                    // releases only have startService.
                                    if (SDK_INT >= Build.VERSION_CODES.O) ctx.startForegroundService(
                                        it
                                    ) else ctx.startService(it)
                                }
                            }
                        }
                        !unbind -> {
                            if (BluetoothForegroundService.isRunning) ctx.stopService(
                                Intent(
                                    ctx,
                                    BluetoothForegroundService::class.java
                                )
                            )
                            if (!BluetoothJobService.running) ctx.startService(
                                Intent(
                                    ctx,
                                    BluetoothJobService::class.java
                                )
                            )
                        }
                    }
                } catch (e: IllegalStateException) {
                    // The exception is only logged to Crashlytics and not rethrown, so a stop that
                    // already ran stays in effect even if the start failed.
                    FirebaseCrashlytics.getInstance().log("1/Services: Service couldn't be started due to $e")
                }
            }
        }

        fun stopAllServices(ctx: Context) {
            // Both services get a stop request whether or not they are running.
            for (service in listOf(BluetoothJobService::class.java, BluetoothForegroundService::class.java)) {
                with(service) {
                    ctx.stopService(Intent(ctx, this))
                }
            }
            // With default arguments this starts whichever service Settings2.automaticEar selects,
            // if coarse location is granted.
            restartServices(ctx)
        }

        /** Schedules the job service's next run after its delay setting. */
        fun scheduleJobs(ctx: Context) = BluetoothJobService.scheduleJob(ctx)

        /** Starts the service that the settings select, once every requirement is met. */
        fun startJobs(ctx: Context) = restartServices(ctx)

        /**
         * A connected headset (connected true) leaves running services as they are unless the
         * foreground service is selected.
         */
        fun updateServices(ctx: Context, connected: Boolean = false) = restartServices(ctx, unbind = connected)
    }
}
