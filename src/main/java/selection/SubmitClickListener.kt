/*
 * A click starts FragmentViewer with an extra that tells it which fragment to show, and reports
 * the click as handled.
 */
package selection

import android.content.Intent
import androidx.preference.Preference
import app.settings.SettingsFragment
import friedrich.georg.airbattery.information_activities.FragmentViewer

/**
 * Opens the device-selection screen.
 */
class SubmitClickListener(private val fragment: SettingsFragment) : Preference.OnPreferenceClickListener {
    override fun onPreferenceClick(preference: Preference): Boolean {
        val context = fragment.requireContext()
        context.startActivity(Intent(context, FragmentViewer::class.java).apply {
            // FragmentViewer reads this key to pick its fragment, so the key and the value must
            // match on both sides.
            putExtra("fragment-to-start", 2)
        })
        return true
    }
}
