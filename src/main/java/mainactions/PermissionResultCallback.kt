package mainactions

import androidx.activity.result.ActivityResultCallback
import friedrich.georg.airbattery.MainActivity

/**
 * The notification permission's answer: once granted, MainActivity's requirement chain goes on. A
 * refusal ends it for this start, so a refused request is not repeated at once.
 */
class PermissionResultCallback(private val activity: MainActivity) : ActivityResultCallback<Boolean> {
    override fun onActivityResult(granted: Boolean) {
        if (granted) activity.checkRequirements(false)
    }
}
