/*
 * Logs every preference change with its new value.
 */
package friedrich.georg.airbattery.Settings

import androidx.preference.Preference
import android.util.Log

object LogPreferenceChangeListener : Preference.OnPreferenceChangeListener {
	override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
		Log.d("Pref", "$preference / $newValue")
		// True lets the preference persist the new value.
		return true
	}
}
