// TEMPORARY: stands for another area's class until its real file compiles; deleted then.
package friedrich.georg.airbattery.notification

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class ManageJobsBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {}

    companion object ServiceController {
        fun restartServices(ctx: Context, useForegroundService: Boolean = false, unbind: Boolean = false) {}

        fun stopAllServices(ctx: Context) {}

        fun scheduleJobs(ctx: Context) {}

        fun startJobs(ctx: Context) {}

        fun updateServices(ctx: Context, connected: Boolean) {}
    }
}
