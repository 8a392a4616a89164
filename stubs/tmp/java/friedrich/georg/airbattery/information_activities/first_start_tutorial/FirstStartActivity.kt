// TEMPORARY: stands for another area's class until its real file compiles; deleted then.
package friedrich.georg.airbattery.information_activities.first_start_tutorial

import androidx.appcompat.app.AppCompatActivity

class FirstStartActivity : AppCompatActivity()
