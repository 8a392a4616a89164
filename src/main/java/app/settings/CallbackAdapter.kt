package app.settings

import android.content.Context
import android.content.Intent
import android.os.PowerManager
import androidx.lifecycle.Observer
import androidx.preference.Preference
import friedrich.georg.airbattery.information_activities.FragmentViewer

/**
 * onPreferenceChange() casts owner to SettingsFragment and onChanged() casts it to a function, so
 * whichever entry point does not match the owner's type throws ClassCastException.
 */
class CallbackAdapter(val owner: Any): Preference.OnPreferenceChangeListener, Observer<Any?> {

    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        owner as SettingsFragment

        // newValue must be a Boolean. Turning the switch on opens FragmentViewer only while the
        // app is still subject to battery optimizations.
        if (newValue as Boolean) {
            val context = owner.requireContext()
            val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
            val packageName = context.packageName
            val isIgnoringBatteryOptimizations = powerManager.isIgnoringBatteryOptimizations(packageName)
            if (!isIgnoringBatteryOptimizations) {
                context.startActivity(Intent(context, FragmentViewer::class.java).apply {
                    putExtra("fragment-to-start", 3)
                })
            }
        }
        return true
    }


    override fun onChanged(it: Any?) {
        // The owner is the callback that receives every observed value.
        @Suppress("UNCHECKED_CAST")
        (owner as (Any?) -> Unit)(it)
    }
}
