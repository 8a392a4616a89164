package callbacks

import androidx.lifecycle.Observer
import app.location.ui.DrawOverOthersFragment

/**
 * Observes whether a permission is granted; the index picks the receiver's role
 * (2: DrawOverOthersFragment, the overlay permission).
 */
class PermissionObserver(private val index: Int, private val receiver: Any) : Observer<Boolean> {

    override fun onChanged(value: Boolean) {
        when (index) {
            2 -> {
                val fragment = receiver as DrawOverOthersFragment
                // Granted: the step needs nothing more.
                if (value) {
                    fragment.listener.onFragmentCompleted(fragment)
                }
            }
        }
    }
}
