/*
 * Reacts to a pro-state change in MainActivity by notifying the pro banner, syncing the recents
 * exclusion, and showing the banner only when isPro is false.
 */
package mainactions

import android.app.ActivityManager
import android.content.Context
import android.view.View
import app.settings2.Settings2
import friedrich.georg.airbattery.MainActivity
import timber.log.Timber

class ProRecentsAction(private val activity: MainActivity) : (Boolean) -> Unit {
    override fun invoke(isPro: Boolean) = activity.run {
        if (isPro) binding.proBanner.onProEnabled() else binding.proBanner.onProDisabled()
        Timber.tag("Recents").d("Started recents")
        // Applies the recents setting to the app's first task
        val appTasks = (getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).appTasks
        // The recents update is skipped when the system reports no tasks.
        if (appTasks != null && appTasks.size > 0) {
            appTasks[0].setExcludeFromRecents(Settings2.hideFromRecent.get(this))
        }
        binding.proBanner.visibility = if (isPro) View.GONE else View.VISIBLE
    }
}
