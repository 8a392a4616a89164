// TEMPORARY: stands for the main-screen area's class until its real file compiles; deleted then.
package friedrich.georg.airbattery

import androidx.appcompat.app.AppCompatActivity

class MainActivity : AppCompatActivity() {
    fun checkRequirements(forcedBluetooth: Boolean) {}
}
