package friedrich.georg.airbattery.settings

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager
import app.settings.CustomLanguageWarningListener
import app.settings.SettingsFragment
import friedrich.georg.airbattery.util.LocaleHelper

/**
 * Hosts [SettingsFragment] and warns, through [CustomLanguageWarningListener], when the custom
 * language changes.
 */
class SettingsActivity : AppCompatActivity() {

    // Shared preferences keep their listeners weakly, so the activity holds this one.
    private val languageWarningListener = CustomLanguageWarningListener(this)

    override fun attachBaseContext(newContext: Context?) {
        super.attachBaseContext(newContext?.let { LocaleHelper.wrap(it) })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Registered before the fragment stores the list's default, which is the first change the
        // listener sees.
        PreferenceManager.getDefaultSharedPreferences(this)
            .registerOnSharedPreferenceChangeListener(languageWarningListener)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, SettingsFragment())
                .commit()
        }
    }

    override fun onDestroy() {
        PreferenceManager.getDefaultSharedPreferences(this)
            .unregisterOnSharedPreferenceChangeListener(languageWarningListener)
        super.onDestroy()
    }
}
