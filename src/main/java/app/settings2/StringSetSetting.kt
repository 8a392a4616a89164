/*
 * Set-valued setting stored as a string set under the fixed key selected-devices, with devices as
 * its default. Values become strings through keyMapper.toKey before storage and come back through
 * fromKey, so readers and observers see mapped values rather than raw keys.
 */
package app.settings2

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import androidx.preference.PreferenceManager
import app.device.DeviceType
import app.settings.StringSetPreferenceLiveData

class StringSetSetting<T>(val devices: Set<T>) : Setting<Set<T>>("selected-devices", 0, null) {

    private val keyMapper = DeviceType.DeviceTypeConverter as DeviceKeyMapper<T>

    override fun observe(ctx: Context): LiveData<Set<T>> {
        val prefs = PreferenceManager.getDefaultSharedPreferences(ctx)
        val pref = StringSetPreferenceLiveData(
            prefs,
            key,
            devices.toStrings()
        )

        return pref.map { it.toValues() }
    }

    /**
     * Copies the stored set into a HashSet before mapping; the elvis branch falls back to the
     * defaults if getStringSet yields null.
     */
    override fun read(ctx: Context): Set<T> {
        val defaults = devices.toStrings()
        return HashSet(
            PreferenceManager.getDefaultSharedPreferences(ctx)
                .getStringSet(
                    key,
                    defaults
                ) ?: defaults
        ).toValues()
    }

    override fun defaultValue(ctx: Context): Set<T> = devices

    fun Set<T>.toStrings(): Set<String> = map { keyMapper.toKey(it) }.toSet()

    /**
     * toSet drops duplicates, so two keys that map to the same device give one element.
     */
    fun Set<String>.toValues(): Set<T> = map { keyMapper.fromKey(it) }.toSet() as Set<T>
}
