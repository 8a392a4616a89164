package friedrich.georg.airbattery.information_activities.first_start_tutorial

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import app.location.ui.DeviceSelectionFragment
import app.location.ui.DrawOverOthersFragment
import app.location.ui.HuaweiSplashFragment
import app.location.ui.RequestLocationFragment
import app.settings2.Settings2
import friedrich.georg.airbattery.R
import friedrich.georg.airbattery.util.LocaleHelper
import information.InformationFragmentListener
import information.base.BaseInformationFragment

/**
 * Walks the information fragments on the first start: the vendor splash (it completes at once
 * where the manufacturer is not listed), the device selection that cannot be cancelled, then the
 * overlay and location permissions in the order MainActivity checks them. Marks the first page
 * as shown when the last step is left, so the next start goes to the main screen.
 */
class FirstStartActivity : AppCompatActivity(), InformationFragmentListener {

    private val steps: List<Class<out BaseInformationFragment>> = listOf(
        HuaweiSplashFragment::class.java,
        DeviceSelectionFragment::class.java,
        DrawOverOthersFragment::class.java,
        RequestLocationFragment::class.java,
    )

    override fun attachBaseContext(newContext: Context?) {
        super.attachBaseContext(newContext?.let { LocaleHelper.wrap(it) })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fragment_viewer)

        // After a recreation the fragment manager restores the current step itself.
        if (savedInstanceState == null) {
            show(0)
        }
    }

    private fun show(index: Int) {
        val step = steps[index]
        val args = if (step == DeviceSelectionFragment::class.java) bundleOf("canCancel" to false) else null
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, step, args)
            .commit()
    }

    /**
     * Shows the step after the given fragment's, or ends the tutorial after the last one.
     */
    private fun next(fragment: BaseInformationFragment) {
        val index = steps.indexOf(fragment.javaClass) + 1
        if (index < steps.size) {
            show(index)
        } else {
            Settings2.firstPageShown.write(this, true)
            finish()
        }
    }

    override fun onPrimaryAction(fragment: BaseInformationFragment) = next(fragment)

    override fun onSecondaryAction(fragment: BaseInformationFragment) = next(fragment)

    override fun onFragmentCompleted(fragment: BaseInformationFragment) = next(fragment)
}
