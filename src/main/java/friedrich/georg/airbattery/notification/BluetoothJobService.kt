/*
 * Runs a background job that keeps a beacon controller scanning and posts its notification, then
 * ends and reschedules itself. The system starts it through JobScheduler, or `refresh` restarts it
 * with startService; either way the controller is asked to refresh. Each state change reported to
 * `onBeaconStateChanged` decides whether to keep scanning or to finish the job, schedule the next
 * run, stop the scan and stop the service. The companion holds the `stopRequested` and `running`
 * flags shared with the rest of the app, and a counter kept in default shared preferences.
 */
package friedrich.georg.airbattery.notification

import android.app.Notification
import android.app.NotificationManager
import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.preference.PreferenceManager
import androidx.core.app.NotificationManagerCompat

import app.device.DeviceSet
import app.settings2.Settings2
import friedrich.georg.airbattery.MainActivity
import friedrich.georg.airbattery.util.LocaleHelper
import friedrich.georg.airbattery.notification.helper.BeaconServiceController
import friedrich.georg.airbattery.notification.helper.BluetoothHelper
import friedrich.georg.airbattery.notification.helper.NotificationHelper
import friedrich.georg.airbattery.notification.helper.PrefKeys
import java.util.Date
import timber.log.Timber
import timing.TimeHelper

class BluetoothJobService : JobService(), BeaconServiceController.ControllerListener {

    private lateinit var serviceHelper: BeaconServiceController
    /**
     * Kept from onStartJob so `onBeaconStateChanged` can finish the job later; it stays null when
     * the service was started only through startService.
     */
    private var jobParams: JobParameters? = null

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(newBase?.let { LocaleHelper.wrap(it) })
    }

    override fun onCreate() {
        super.onCreate()
        // Built in onCreate so the lateinit field is set before onStartCommand, onStartJob or
        // onDestroy use it.
        serviceHelper = BeaconServiceController(this, this)
        serviceHelper.initialize()
        serviceHelper.start()
        // Read by the companion `refresh` to decide whether restarting the service is needed.
        running = true
    }

    override fun onDestroy() {
        serviceHelper.destroy()
        running = false
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        serviceHelper.refresh()

        return super.onStartCommand(intent, flags, startId)
    }

    override fun onStartJob(params: JobParameters?): Boolean {
        Timber.d("onStartJob with " + MainActivity.activeCount + " Activities")
        jobParams = params
        serviceHelper.refresh()

        // Returning true keeps the job open until jobFinished is called in onBeaconStateChanged.
        return true
    }

    /**
     * Returning true asks JobScheduler to reschedule the job when the system stops it early.
     */
    override fun onStopJob(params: JobParameters?): Boolean = true

    override fun onBeaconStateChanged(states: DeviceSet, oldStates: DeviceSet?, isL2CAP: Boolean, blH: BluetoothHelper) {
        // With no activity open, the service ends once the state is older than
        // TimeHelper.getTimeout or the scan timed out; with an activity open it keeps
        // scanning unless the scan timed out.
        if (MainActivity.activeCount <= 0) {
            if (!states.isRecentlyUpdated(Date().time, TimeHelper.getTimeout(this)) || isL2CAP) {
                // Passing false means no system reschedule; the next run comes from the
                // `scheduleJob` call that follows.
                jobParams?.let { jobFinished(it, false) }
                scheduleJob(this)
                BluetoothHelper.stopScan(blH)
                stopSelf()
            }
        } else {
            if (!isL2CAP) {
                BluetoothHelper.startScan(blH)
            }
        }
    }

    override fun onNotificationUpdate(notificationManager: NotificationManager, notification: Notification) {
        // Once a stop was requested, late updates are dropped so the notification is not posted
        // again.
        if (!stopRequested) {
            notificationManager.notify(NotificationHelper.NOTIFICATION_ID, notification)
        }
    }

    override fun onStopRequested() {
        // Setting the flag also makes `scheduleJob` do nothing, and nothing in this class clears
        // it.
        stopRequested = true
        stopSelf()
    }

    companion object {
        @Volatile
        var stopRequested = false

        @Volatile
        var running = false
            private set

        /**
         * Lets a running job service scan anew (a screen opened or closed); does nothing when it
         * is not running.
         */
        fun refresh(ctx: Context) {
            if (running) ctx.startService(Intent(ctx, BluetoothJobService::class.java))
        }

        fun incrementCounter(ctx: Context) {
            // Reads the stored value and writes it back plus one, e.g. 3 becomes 4; a missing
            // value counts as 0.
            PreferenceManager.getDefaultSharedPreferences(ctx).edit().putInt(PrefKeys.counterKey(), getCounter(ctx) + 1).apply()
        }

        fun resetCounter(ctx: Context) {
            PreferenceManager.getDefaultSharedPreferences(ctx).edit().putInt(PrefKeys.counterKey(), 0).apply()
        }

        fun getCounter(ctx: Context): Int {
            return PreferenceManager.getDefaultSharedPreferences(ctx).getInt(PrefKeys.counterKey(), 0)
        }

        fun scheduleJob(ctx: Context) {
            // A job is scheduled only when no stop was requested, notifications are enabled for
            // the app and the notification setting is on.
            if (!stopRequested && NotificationManagerCompat.from(ctx).areNotificationsEnabled()
                    && Settings2.showNotification.get(ctx)) {
                // setting is stored in seconds
                val delay = Settings2.updateFrequency.get(ctx).toLong() * 1000L
                // A negative setting means no further run is scheduled.
                if (delay < 0L) {
                    return
                }
                val name = ComponentName(ctx, BluetoothJobService::class.java)
                // The job id is always 1, so scheduling again replaces any pending job with that
                // id.
                val builder = JobInfo.Builder(1, name)
                builder.setMinimumLatency(delay)
                // The job waits at least `delay` but runs no later than the override deadline.
                val info = builder.setOverrideDeadline(TimeHelper.overrideDeadline()).build()
                // The string is the JobScheduler service name; the safe cast gives null instead of
                // throwing.
                val scheduler = ctx.getSystemService("jobscheduler") as? JobScheduler
                if (scheduler != null) {
                    scheduler.schedule(info)
                } else {
                    Timber.e("Error scheduling job BluetoothService")
                }
            }
        }
    }
}
