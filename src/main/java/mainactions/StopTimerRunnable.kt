package mainactions

import friedrich.georg.airbattery.MainActivity

/** Posted for the auto-hide time; when it runs out the main screen closes. */
class StopTimerRunnable(private val activity: MainActivity) : Runnable {
    override fun run() = activity.finish()
}
