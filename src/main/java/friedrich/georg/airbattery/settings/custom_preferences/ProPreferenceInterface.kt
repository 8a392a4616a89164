package friedrich.georg.airbattery.settings.custom_preferences

import androidx.preference.PreferenceViewHolder

/**
 * A preference of a paid tier: while it is not purchased the preference is shown locked, and
 * using it runs the lock action instead.
 */
interface ProPreferenceInterface {
    fun setPro(pro: Boolean)

    fun setProLockAction(action: () -> Unit)
}

/**
 * While locked, the row stays tappable (its texts stay greyed out) and a tap runs the lock action;
 * once purchased the preference's own click handling is left in place.
 */
internal fun bindProLock(holder: PreferenceViewHolder, pro: Boolean, lockAction: (() -> Unit)?) {
    if (pro) return
    holder.itemView.isEnabled = true
    holder.itemView.setOnClickListener { lockAction?.invoke() }
}
