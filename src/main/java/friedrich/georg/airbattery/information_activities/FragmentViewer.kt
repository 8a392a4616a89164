/*
 * Reads the requested step once from the launch intent and adds the matching fragment into
 * fragment_container. It finishes on any of the three listener callbacks, so the primary and
 * secondary buttons end the activity just as completion does.
 */
package friedrich.georg.airbattery.information_activities

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.location.ui.DeviceSelectionFragment
import app.location.ui.DrawOverOthersFragment
import app.location.ui.EnergyRestrictionFragment
import app.location.ui.RequestLocationFragment
import friedrich.georg.airbattery.R
import friedrich.georg.airbattery.util.LocaleHelper
import information.InformationFragmentListener
import information.base.BaseInformationFragment

/**
 * Shows the one information fragment that the "fragment-to-start" extra names: 1 location,
 * 2 device selection, 3 battery optimisation, 4 overlay. Closes when that fragment is completed
 * or dismissed.
 */
class FragmentViewer : AppCompatActivity(), InformationFragmentListener {

    override fun attachBaseContext(newContext: Context?) {
        // Wrapping happens before super, so the activity's resources come from the LocaleHelper
        // context. A null context is passed on as null.
        super.attachBaseContext(newContext?.let { LocaleHelper.wrap(it) })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must contain fragment_container for the transaction below.
        setContentView(R.layout.activity_fragment_viewer)

        // After a recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            // A missing extra reads as 0 and, like any value outside 1 to 4 such as 5, throws
            // IllegalArgumentException.
            val fragment: Fragment = when (val which = intent.getIntExtra("fragment-to-start", 0)) {
                1 -> RequestLocationFragment()
                2 -> DeviceSelectionFragment()
                3 -> EnergyRestrictionFragment()
                4 -> DrawOverOthersFragment()
                else -> throw IllegalArgumentException("No information fragment $which")
            }
            // commit schedules the transaction rather than running it at once.
            supportFragmentManager.beginTransaction()
                .add(R.id.fragment_container, fragment)
                .commit()
        }
    }

    override fun onPrimaryAction(fragment: BaseInformationFragment) {
        finish()
    }

    override fun onSecondaryAction(fragment: BaseInformationFragment) {
        finish()
    }

    override fun onFragmentCompleted(fragment: BaseInformationFragment) {
        finish()
    }
}
