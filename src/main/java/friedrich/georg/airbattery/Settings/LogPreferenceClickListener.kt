/*
 * Logs each preference click under the tag "Pref".
 */
package friedrich.georg.airbattery.Settings

import androidx.preference.Preference
import android.util.Log

object LogPreferenceClickListener : Preference.OnPreferenceClickListener {
	override fun onPreferenceClick(preference: Preference): Boolean {
		Log.d("Pref", "$preference")
		// False leaves the preference's default click handling running.
		return false
	}
}
