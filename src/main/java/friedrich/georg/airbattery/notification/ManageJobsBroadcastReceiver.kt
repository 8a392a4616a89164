package friedrich.georg.airbattery.notification

import android.app.job.JobScheduler
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.location.ui.RequestLocationFragment
import logging.AppLogger
import settings.Settings

class ManageJobsBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // With a null context there is nothing to stop services with, so the call is only logged.
        context?.run {
            stopService(Intent(context, BluetoothJobService::class.java))
            stopService(Intent(context, BluetoothForegroundService::class.java))
            (getSystemService(Context.JOB_SCHEDULER_SERVICE) as? JobScheduler)?.cancelAll()
            // Set only after all jobs are cancelled; restartServices clears it again before
            // starting a service.
            BluetoothJobService.scheduleNextJob = true
        } ?: AppLogger.tag("CloseAllReceiver").e("There was no service provided")
    }

    /**
     * allows to restart services
     */
    companion object ServiceController {
        /**
         * Starts one of the two services and stops the other. Requires coarse location, otherwise
         * nothing happens. With useForegroundService false and unbind true neither branch runs, so
         * nothing is started or stopped.
         */
        fun restartServices(ctx: Context, useForegroundService: Boolean = Settings.automaticEar.get(ctx), unbind: Boolean = false) {
            if (RequestLocationFragment.isCoarseLocationGranted(ctx)) {
                BluetoothJobService.scheduleNextJob = false
                try {
                    when {
                        useForegroundService -> {
                            if (BluetoothJobService.running) ctx.stopService(
                                Intent(
                                    ctx,
                                    BluetoothJobService::class.java
                                )
                            )
                            if (!BluetoothForegroundService.running) {
                                Intent(
                                    ctx,
                                    BluetoothForegroundService::class.java
                                ).let {
                                    // startForegroundService exists only from Android O on; older
                                    // releases start it as a normal service.
                                    if (SDK_INT >= Build.VERSION_CODES.O) ctx.startForegroundService(
                                        it
                                    ) else ctx.startService(it)
                                }
                            }
                        }
                        !unbind -> {
                            if (BluetoothForegroundService.running) ctx.stopService(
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
                    // startService throws IllegalStateException when the app may not start
                    // services from the background; it is only logged so the caller keeps running.
                    FirebaseCrashlytics.getInstance().log("1/Services: Service couldn't be started due to $e")
                }
            }
        }

        fun stopAllServices(ctx: Context) {
            for (service in listOf(BluetoothJobService, BluetoothForegroundService)) {
                with(service) {
                    ctx.stopService(Intent(ctx, this.javaClass))
                }
            }
            // With default arguments this starts whichever service Settings.automaticEar selects,
            // if coarse location is granted.
            restartServices(ctx)
        }
    }
}
