/*
 * Same shape as the list variant: the flag and the lock action are stored here and applied to the
 * row's view in onBindViewHolder by the shared bindProLock.
 */
package friedrich.georg.airbattery.settings.custom_preferences

import android.content.Context
import android.util.AttributeSet
import androidx.preference.PreferenceViewHolder
import androidx.preference.SwitchPreference

/** A switch of a paid tier. */
class ProSwitchPreference(context: Context, attrs: AttributeSet?) : SwitchPreference(context, attrs),
    ProPreferenceInterface {

    private var pro = false
    /**
     * Null until set; a tap on a locked row then does nothing.
     */
    private var proLockAction: (() -> Unit)? = null

    override fun setPro(pro: Boolean) {
        this.pro = pro
        notifyChanged()
    }

    override fun setProLockAction(action: () -> Unit) {
        proLockAction = action
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        // Runs after super because the base binding sets its own click listener on the row, which
        // the lock listener has to replace.
        bindProLock(holder, pro, proLockAction)
    }
}
