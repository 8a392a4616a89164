/*
 * Shows a restart-or-dismiss dialog whenever the custom language preference changes, except for
 * the first change it ever sees, which only records a flag in the same preferences.
 */
package app.settings

import android.app.Activity
import android.app.AlertDialog
import android.content.SharedPreferences
import app.settings2.Settings2
import friedrich.georg.airbattery.R

/**
 * Shows a warning dialog when the custom language setting changes.
 */
class CustomLanguageWarningListener(val activity: Activity) : SharedPreferences.OnSharedPreferenceChangeListener {

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {

        if (sharedPreferences == null)
            return

        if (key == Settings2.customLanguage.key) {

            // The flag defaults to true, so the first change of the key flips it to false and
            // returns without a dialog; every later change reaches the dialog.
            if (sharedPreferences.getBoolean("first-shared-pref-trigger", true)) {
                sharedPreferences.edit().putBoolean("first-shared-pref-trigger", false).apply()
                return
            }

            AlertDialog.Builder(activity)
                    .setTitle(R.string.custom_language_warning_dialog_title)
                    .setMessage(R.string.custom_language_warning_dialog_message)
                    .setPositiveButton(R.string.custom_language_warning_dialog_positive, RestartClickListener(this))
                    .setNegativeButton(R.string.custom_language_warning_dialog_negative, DismissClickListener()).let {
                        // The dialog is only created and shown while the activity is not
                        // finishing.
                        if (!activity.isFinishing)
                            it.create().show()
                    }

        }

    }


}
