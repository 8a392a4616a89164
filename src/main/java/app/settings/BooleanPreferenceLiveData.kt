/*
 * Boolean PreferenceLiveData reading the key via getBoolean; defaultValue must be a Boolean or the
 * cast throws.
 */
package app.settings

import android.content.SharedPreferences

class BooleanPreferenceLiveData(prefs: SharedPreferences, key: String, defaultValue: Boolean) : PreferenceLiveData<Boolean>(prefs, key, defaultValue) {
    override fun readValue(defaultValue: Any?, key: String): Any? {
        return prefs.getBoolean(key, defaultValue as Boolean)
    }
}
