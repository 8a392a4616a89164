package mainactions

import androidx.activity.result.ActivityResultCallback
import androidx.lifecycle.Observer
import app.location.ui.RequestLocationFragment
import friedrich.georg.airbattery.MainActivity

/**
 * The receiver decides the role: (activity) receives the answer to MainActivity's notification
 * permission request, (1, fragment) observes RequestLocationFragment.locationGranted.
 */
class PermissionResultCallback(private val index: Int, private val receiver: Any) :
    ActivityResultCallback<Boolean>, Observer<Boolean> {

    constructor(activity: MainActivity) : this(0, activity)

    /**
     * Granted: the requirement chain goes on with the next check. Refused: it stops until the
     * next start, so the request is not repeated at once.
     */
    override fun onActivityResult(result: Boolean) {
        val activity = receiver as MainActivity
        if (result) {
            activity.checkRequirements(true)
        }
    }

    override fun onChanged(value: Boolean) {
        when (index) {
            1 -> {
                val fragment = receiver as RequestLocationFragment
                // Granted: the location step needs nothing more.
                if (value) {
                    fragment.listener?.onFragmentCompleted(fragment)
                }
            }
        }
    }
}
