package mainactions

import friedrich.georg.airbattery.MainActivity

/** The auto-hide timer runs only for PRO: losing PRO stops a running timer. */
class ProProgressAction(private val activity: MainActivity) : (Boolean) -> Unit {
    override fun invoke(isPro: Boolean) {
        if (!isPro) activity.stopTimer(activity.binding.timerContainer)
    }
}
