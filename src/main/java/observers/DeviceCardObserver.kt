/*
 * Updates one card whenever the set of selected devices changes. The card's tag records whether
 * its device is in the set. An enabled card gets a translucent green filter on its background
 * while selected and none otherwise. A disabled card keeps its background and is drawn at half
 * opacity.
 */
package observers

import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import androidx.lifecycle.Observer
import app.device.DeviceType
import app.location.ui.DeviceSelectionFragment
import friedrich.georg.airbattery.databinding.DeviceCardBinding

/**
 * Tints one device card of the selection screen while its device is selected.
 */
class DeviceCardObserver(
    val cardBinding: DeviceCardBinding,
    val device: DeviceType,
    val fragment: DeviceSelectionFragment
) :
    Observer<HashSet<DeviceType>> {

    override fun onChanged(value: HashSet<DeviceType>) {
        val card = cardBinding.root
        // The tag is set before the enabled check, so disabled cards also record whether they are
        // selected.
        card.tag = value.contains(device)
        if (card.isEnabled) {
            val background = card.background
            // Selected cards get a green tint, lightened in night mode and darkened otherwise
            val filter = if (card.tag as Boolean) {
                val color = Color.argb(80, 0, 255, 0)
                // uiMode is masked to its night bits, so other mode flags do not affect the check.
                val nightMode =
                    (fragment.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
                        Configuration.UI_MODE_NIGHT_YES
                val mode = if (nightMode) PorterDuff.Mode.LIGHTEN else PorterDuff.Mode.DARKEN
                PorterDuffColorFilter(color, mode)
            } else {
                // A null filter clears a tint left over from an earlier selection.
                null
            }
            background.colorFilter = filter
            card.background = background
        } else {
            card.alpha = 0.5f
        }
    }
}
