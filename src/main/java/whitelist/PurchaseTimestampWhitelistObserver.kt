package whitelist

import androidx.lifecycle.Observer
import androidx.preference.Preference
import app.settings.SettingsFragment
import app.settings2.Settings2
import friedrich.georg.airbattery.R
import java.util.concurrent.TimeUnit

/** How long another purchase grants the paid tier (BillingManager). */
private val GRANT_MILLIS = TimeUnit.DAYS.toMillis(14)

/**
 * Shows on "get pro" how many days the paid tier that another purchase grants has left.
 */
class PurchaseTimestampWhitelistObserver(private val fragment: SettingsFragment) : Observer<Long?> {
    override fun onChanged(value: Long?) {
        val preference = fragment.findPreference<Preference>(Settings2.getPro.key) ?: return
        val age = value ?: 0L
        if (age in 1L until GRANT_MILLIS) {
            val daysLeft = TimeUnit.MILLISECONDS.toDays(GRANT_MILLIS - age) + 1
            preference.summary = fragment.getString(R.string.pref_get_pro_granted_summary, daysLeft)
        } else {
            preference.setSummary(R.string.pref_get_pro_summary)
        }
    }
}
