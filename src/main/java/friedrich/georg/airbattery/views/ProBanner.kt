package friedrich.georg.airbattery.views

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import friedrich.georg.airbattery.R

/**
 * The banner that tells whether PRO is active: it offers PRO while it is not purchased.
 */
class ProBanner(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {
    fun onProEnabled() = setText(R.string.pro_banner_enabled)

    fun onProDisabled() = setText(R.string.pro_banner_disabled)
}
