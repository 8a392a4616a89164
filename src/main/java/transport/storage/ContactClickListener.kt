/*
 * A click opens the feedback address from the string resources in an app that views links; with no
 * such app the ActivityNotFoundException is recorded to Crashlytics and the settings screen stays
 * as it is.
 */
package transport.storage

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.preference.Preference
import app.settings.SettingsFragment
import com.google.firebase.crashlytics.FirebaseCrashlytics
import friedrich.georg.airbattery.R

/**
 * Opens the feedback page.
 */
class ContactClickListener(private val fragment: SettingsFragment) : Preference.OnPreferenceClickListener {
    override fun onPreferenceClick(preference: Preference): Boolean {
        val context = fragment.requireContext()
        try {
            // The context comes from the fragment's host, so the page opens in the app's own task.
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.feedback_link))))
        } catch (e: ActivityNotFoundException) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
        // True reports the click as handled, so the preference does no click handling of its own
        // afterwards.
        return true
    }
}
