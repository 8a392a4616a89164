/*
 * Inflates or wraps the main activity layout and looks up each exposed view once, while the
 * binding is constructed, so a finished binding holds every listed view non-null. Both inflate
 * overloads inflate without attaching and then add the root themselves. bind casts the given root
 * to RelativeLayout before the lookups run.
 */
package friedrich.georg.airbattery.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.android.gms.ads.AdView
import friedrich.georg.airbattery.R
import friedrich.georg.airbattery.views.ProBanner
import friedrich.georg.airbattery.views.TimeProgressBar

/**
 * The views of R.layout.activity_main that MainActivity reads. bind throws NullPointerException
 * naming the first required view that the layout lacks.
 */
class ActivityMainBinding private constructor(val root: RelativeLayout) {
    /**
     * Properties initialise top to bottom after root is set, so if both ad_view and pro_banner
     * were absent the exception would name ad_view.
     */
    val adView: AdView = required(R.id.ad_view)
    val proBanner: ProBanner = required(R.id.pro_banner)
    val hideableView: TextView = required(R.id.hideable_view)
    val timerContainer: LinearLayout = required(R.id.timer_container)
    val timeProgressBar: TimeProgressBar = required(R.id.time_progress_bar)
    val layoutLeft: RelativeLayout = required(R.id.layout_left)
    val layoutCase: RelativeLayout = required(R.id.layout_case)
    val layoutRight: RelativeLayout = required(R.id.layout_right)
    val imageLeft: ImageView = required(R.id.image_left)
    val imageCenter: ImageView = required(R.id.image_center)
    val imageRight: ImageView = required(R.id.image_right)
    val inEarLeft: ImageView = required(R.id.in_ear_left)
    val inEarRight: ImageView = required(R.id.in_ear_right)
    val containerLeft: LinearLayout = required(R.id.container_left)
    val containerCase: LinearLayout = required(R.id.container_case)
    val containerRight: LinearLayout = required(R.id.container_right)
    val batteryLeft: ImageView = required(R.id.battery_left)
    val batteryCase: ImageView = required(R.id.battery_case)
    val batteryRight: ImageView = required(R.id.battery_right)
    val batteryTextLeft: TextView = required(R.id.battery_text_left)
    val batteryTextCase: TextView = required(R.id.battery_text_case)
    val batteryTextRight: TextView = required(R.id.battery_text_right)
    val layoutBeats: LinearLayout = required(R.id.layout_beats)
    val informationTextContainer: LinearLayout = required(R.id.information_text_container)
    val informationTextInner: TextView = required(R.id.information_text_inner)
    val informationTextBle: TextView = required(R.id.information_text_ble)
    val debugText: TextView = required(R.id.debug_text)

    /**
     * findViewById searches root and its descendants, and the expected view type is taken from the
     * declared property type.
     */
    private fun <T : View> required(id: Int): T = root.findViewById(id)
        ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))

    companion object {
        // Without a parent the inflater has none to resolve the root's layout attributes against.
        fun inflate(inflater: LayoutInflater): ActivityMainBinding = inflate(inflater, null, false)

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ActivityMainBinding {
            // Passing true here would make inflate return the parent instead of the layout root,
            // which bind needs.
            val root = inflater.inflate(R.layout.activity_main, parent, false)
            // A null parent with attachToParent true skips the add and still returns a binding.
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        // A root of another class fails here with ClassCastException before any view is looked up.
        fun bind(rootView: View) = ActivityMainBinding(rootView as RelativeLayout)
    }
}
