// TEMPORARY: stands for another area's class until its real file compiles; deleted then.
package friedrich.georg.airbattery

import androidx.appcompat.app.AppCompatActivity

class MainActivity : AppCompatActivity() {
    fun checkRequirements(forcedBluetooth: Boolean) {}

	companion object {
		var activeCount = 0
	}
}
