/*
 * Int PreferenceLiveData reading via getInt; any Number default is accepted, for example 2.9
 * becomes 2 through toInt().
 */
package app.settings

import android.content.SharedPreferences

class IntPreferenceLiveData(prefs: SharedPreferences, key: String, defaultValue: Int) : PreferenceLiveData<Int>(prefs, key, defaultValue) {
    override fun readValue(defaultValue: Any?, key: String): Any? {
        return prefs.getInt(key, (defaultValue as Number).toInt())
    }
}
