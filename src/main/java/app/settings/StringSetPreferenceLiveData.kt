/*
 * String-set PreferenceLiveData reading via getStringSet; the !! relies on the non-null default
 * being returned when the key is absent.
 */
package app.settings

import android.content.SharedPreferences

class StringSetPreferenceLiveData(prefs: SharedPreferences, key: String, defaultValue: Set<String>) : PreferenceLiveData<Set<String>>(prefs, key, defaultValue) {
    override fun readValue(defaultValue: Any?, key: String): Any? {
        @Suppress("UNCHECKED_CAST")
        return prefs.getStringSet(key, defaultValue as Set<String>)!!
    }
}
