// TEMPORARY: stands for another area's class until its real file compiles; deleted then.
package friedrich.georg.airbattery.notification

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class ManageJobsBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) = Unit

    companion object ServiceController {
        fun scheduleJobs(ctx: Context) = Unit
        fun startJobs(ctx: Context) = Unit
        fun updateServices(ctx: Context, connected: Boolean) = Unit
        fun stopAllServices(ctx: Context) = Unit
    }
}
