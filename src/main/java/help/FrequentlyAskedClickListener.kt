/*
 * A click resolves the FAQ address from the string resources and hands it to any app that views
 * links; when none is installed the ActivityNotFoundException is recorded to Crashlytics instead
 * of crashing.
 */
package help

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.preference.Preference
import app.settings.SettingsFragment
import com.google.firebase.crashlytics.FirebaseCrashlytics
import friedrich.georg.airbattery.R

/**
 * Opens the page of frequently asked questions.
 */
class FrequentlyAskedClickListener(private val fragment: SettingsFragment) : Preference.OnPreferenceClickListener {
    override fun onPreferenceClick(preference: Preference): Boolean {
        // requireContext throws if the fragment is not attached.
        val context = fragment.requireContext()
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.faq_link))))
        } catch (e: ActivityNotFoundException) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
        // True reports the click as handled whether or not a page opened.
        return true
    }
}
