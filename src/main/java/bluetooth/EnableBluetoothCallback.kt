package bluetooth

import android.app.Activity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import friedrich.georg.airbattery.MainActivity

/** Once the user has turned Bluetooth on, MainActivity's requirement chain goes on. */
class EnableBluetoothCallback(private val activity: MainActivity) : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) activity.checkRequirements(false)
    }
}
