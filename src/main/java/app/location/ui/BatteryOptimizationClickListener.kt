/*
 * Handles a tap on the energy restriction screen. While the app is still under battery
 * optimizations, it opens the system's battery optimization settings list.
 */
package app.location.ui

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.PowerManager
import android.view.View
import android.widget.Toast

import friedrich.georg.airbattery.R

class BatteryOptimizationClickListener(private val fragment: EnergyRestrictionFragment) : View.OnClickListener {
	
	override fun onClick(view: View) {
		val ctx = fragment.requireContext()
		
		val pm = ctx.getSystemService(Context.POWER_SERVICE) as PowerManager
		if (!pm.isIgnoringBatteryOptimizations(ctx.packageName)) {
			try {
				val intent = Intent(android.provider.Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)
				fragment.requireContext().startActivity(intent)
			} catch (exc: ActivityNotFoundException) {
				Toast.makeText(
					fragment.requireContext(),
					R.string.energy_restriction_toast,
					Toast.LENGTH_LONG
				).show()
				fragment.listener.onFragmentCompleted(fragment)
			}
		}
	}
}
