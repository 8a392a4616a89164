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

import friedrich.georg.airbattery.MainActivity
import friedrich.georg.airbattery.util.BatteryState
import friedrich.georg.airbattery.util.JobTimings
import friedrich.georg.airbattery.util.LocaleHelper
import friedrich.georg.airbattery.notification.helper.BluetoothHelper
import friedrich.georg.airbattery.notification.helper.NotificationHelper
import friedrich.georg.airbattery.notification.helper.PrefKeys
import friedrich.georg.airbattery.settings.prefs.PrefSettings

class BluetoothJobService : JobService(), NotificationHelper.Callback {

    private lateinit var serviceHelper: NotificationHelper
    private var jobParams: JobParameters? = null

    override fun attachBaseContext(newBase: Context?) {
        // Wraps the context so notification text uses the app's chosen locale.
        super.attachBaseContext(newBase?.let { LocaleHelper.wrap(it) })
    }

    override fun onCreate() {
        super.onCreate()
        serviceHelper = NotificationHelper(this, this)
        serviceHelper.start()
        running = true
    }

    override fun onDestroy() {
        serviceHelper.stop()
        running = false
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        serviceHelper.refresh()

        return super.onStartCommand(intent, flags, startId)
    }

    override fun onStartJob(params: JobParameters?): Boolean {
        d.a.a_2.a("onStartJob with " + MainActivity.activityCount() + " Activities")
        jobParams = params
        serviceHelper.refresh()

        // Returning true keeps the job open until jobFinished is called in onStatesChanged.
        return true
    }

    /**
     * Returning true asks the system to reschedule the interrupted job.
     */
    override fun onStopJob(params: JobParameters?): Boolean = true

    override fun onStatesChanged(states: BatteryState, oldStates: BatteryState?, isL2CAP: Boolean, blH: BluetoothHelper) {
        // With no activity open, the service ends once the state is older than
        // JobTimings.maxStateAge() or the connection is L2CAP; with an activity open it keeps
        // scanning unless L2CAP is in use.
        if (MainActivity.activityCount() <= 0) {
            if (states.isOlderThan(maxAge = JobTimings.maxStateAge()) || isL2CAP) {
                // Finishing without a reschedule request and then scheduling a fresh delayed job
                // replaces continuous running with periodic wake-ups.
                jobParams?.let { jobFinished(it, false) }
                scheduleJob(this)
                blH.stopScan()
                stopSelf()
            }
        } else {
            if (!isL2CAP) {
                blH.startScan()
            }
        }
    }

    override fun postNotification(notificationManager: NotificationManager, notificationId: Int,
                                  notification: Notification) {
        // Once a stop is requested, no further notification is posted, even from a refresh already
        // in progress.
        if (!stopRequested) {
            notificationManager.notify(notificationId, notification)
        }
    }

    override fun onStopRequested() {
        stopRequested = true
        stopSelf()
    }

    companion object {
        @Volatile
        var stopRequested = false

        @Volatile
        var running = false
            private set

        fun incrementCounter(ctx: Context) {
            PreferenceManager.getDefaultSharedPreferences(ctx).edit().putInt(PrefKeys.counterKey(), getCounter(ctx) + 1).apply()
        }

        fun resetCounter(ctx: Context) {
            PreferenceManager.getDefaultSharedPreferences(ctx).edit().putInt(PrefKeys.counterKey(), 0).apply()
        }

        fun getCounter(ctx: Context): Int {
            return PreferenceManager.getDefaultSharedPreferences(ctx).getInt(PrefKeys.counterKey(), 0)
        }

        fun scheduleJob(ctx: Context) {
            if (!stopRequested && NotificationManagerCompat.from(ctx).areNotificationsEnabled()
                    && PrefSettings.jobEnabled.get(ctx)) {
                // setting is stored in seconds
                val delay = PrefSettings.jobDelay.get(ctx).toLong() * 1000L
                // A negative setting disables rescheduling; for example 30 seconds gives a latency
                // of 30000 ms.
                if (delay < 0L) {
                    return
                }
                val name = ComponentName(ctx, BluetoothJobService::class.java)
                // Job id 1 is fixed, so each call replaces any pending job of this service rather
                // than adding another.
                val builder = JobInfo.Builder(1, name)
                builder.setMinimumLatency(delay)
                val info = builder.setOverrideDeadline(JobTimings.overrideDeadline()).build()
                val scheduler = ctx.getSystemService("jobscheduler") as? JobScheduler
                if (scheduler != null) {
                    scheduler.schedule(info)
                } else {
                    d.a.a_2.b("Error scheduling job BluetoothService")
                }
            }
        }
    }
}
