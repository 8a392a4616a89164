/*
 * The activity's resources are resolved in the custom language before the layout is inflated, and
 * the action bar shows an up arrow that ends the activity.
 */
package friedrich.georg.airbattery.settings

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import friedrich.georg.airbattery.R
import friedrich.georg.airbattery.util.LocaleHelper

/**
 * Shows the notices of the libraries the app uses; up/home closes it.
 */
class NoticeActivity : AppCompatActivity() {

    override fun attachBaseContext(newContext: Context?) {
        // A null base context is passed on unwrapped; otherwise the context carries LocaleHelper's
        // configuration, so the layout's strings follow the chosen language.
        super.attachBaseContext(newContext?.let { LocaleHelper.wrap(it) })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notice)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        // True reports the up navigation as handled, so no default parent navigation runs after
        // finish.
        return true
    }
}
