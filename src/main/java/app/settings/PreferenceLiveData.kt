package app.settings

import android.content.SharedPreferences
import androidx.lifecycle.LiveData

/**
 * Emits the stored value for key, or defaultValue when it is absent. The preference listener is
 * only registered between onActive() and onInactive().
 */
abstract class PreferenceLiveData<T>(val prefs: SharedPreferences, @JvmField val key: String, @JvmField val defaultValue: T) : LiveData<T>() {

    val listener = PreferenceChangeListener(this)

    /**
     * Reads the value of the shared preference, informs all observers and starts listening
     * for changes of the shared preferences.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onActive() {
        // The value is read again on every activation, so changes made while unregistered are not
        // missed.
        setValue(readValue(defaultValue, key) as T)
        prefs.registerOnSharedPreferenceChangeListener(listener)
    }

    /**
     * Stops listening for changes of the shared preferences.
     */
    override fun onInactive() {
        prefs.unregisterOnSharedPreferenceChangeListener(listener)
    }

    /** Public, so the change listener can publish what it re-reads. */
    public override fun setValue(value: T) = super.setValue(value)

    /**
     * This method should read the value of a shared preference.
     */
    abstract fun readValue(defaultValue: Any?, key: String): Any?

}
