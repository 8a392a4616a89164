package mainactions

import android.view.View
import friedrich.georg.airbattery.MainActivity

/**Hides the view while the given flag is set and shows it otherwise*/

class SetVisibilityAction(private val activity: MainActivity) : (Boolean) -> Unit {
    override fun invoke(isInLightMode: Boolean) {
        // GONE rather than INVISIBLE, so the view also gives up its layout space.
        val visibility = if (isInLightMode) View.GONE else View.VISIBLE
        activity.binding.hideableView.visibility = visibility
    }
}
