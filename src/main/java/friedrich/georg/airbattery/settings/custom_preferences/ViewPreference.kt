package friedrich.georg.airbattery.settings.custom_preferences

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder

/**
 * A preference that gives access to its row's view once it is shown.
 */
class ViewPreference(context: Context, attrs: AttributeSet?) : Preference(context, attrs) {

    lateinit var contentView: View

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        contentView = holder.itemView
    }
}
