package permissions

import androidx.activity.result.ActivityResultCallback
import friedrich.georg.airbattery.MainActivity

/**
 * The Bluetooth permissions' answer: the requirement chain goes on past the Bluetooth permission
 * step, whatever was answered, so that step is not asked again at once.
 */
class RequestPermissionsCallback(private val activity: MainActivity) :
    ActivityResultCallback<Map<String, Boolean>> {
    override fun onActivityResult(result: Map<String, Boolean>) = activity.checkRequirements(true)
}
