// TEMPORARY: stands for another area's class until its real file compiles; deleted then.
package friedrich.georg.airbattery.information_activities

import androidx.appcompat.app.AppCompatActivity

class FragmentViewer : AppCompatActivity()
